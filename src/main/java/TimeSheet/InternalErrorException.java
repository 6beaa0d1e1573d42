/*
 * Checked exception that Queue.append raises in place of a node-linking failure.
 */
package TimeSheet;

public class InternalErrorException extends Exception {
   private static final long serialVersionUID = 1L;

   public InternalErrorException() {
      this("");		
   }

   public InternalErrorException(String message) {
      super(message);
   }
}
