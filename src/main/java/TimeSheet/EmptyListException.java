package TimeSheet;

/**
 * Exception to handle the case of empty list.
 */


public class EmptyListException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EmptyListException() {
		// The no-argument form uses an empty message.
		this("");
	}
	
	public EmptyListException(String message) {
		super(message);
	}
}
