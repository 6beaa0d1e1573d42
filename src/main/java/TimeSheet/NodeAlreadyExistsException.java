/*
 * Checked exception QueueNode.append throws when a node already has a successor; default message
 * empty.
 */
package TimeSheet;

public class NodeAlreadyExistsException extends Exception {
   private static final long serialVersionUID = 1L;

   public NodeAlreadyExistsException() {
      this("");		
   }

   public NodeAlreadyExistsException(String message) {
      super(message);
   }
}
