/*
 * Singly linked node holding one string; append links a successor once and refuses a second one.
 */
package TimeSheet;

public class QueueNode {
   private String data;
   private QueueNode next;

   public QueueNode(String data) {
      this.data = data;
   }

   public void append(QueueNode node) throws NodeAlreadyExistsException {
      if (next != null) {
         throw new NodeAlreadyExistsException("Node was already appended");
      }
      next = node;
   }

   public QueueNode getNext() {
      return next;
   }

   public String getData() {
      return data;
   }
}
