/*
 * Synchronized first-in, first-out queue of strings linked through QueueNode: append adds at the
 * tail and wakes one waiting reader, while pop blocks until an item exists and takes it from the
 * head.
 */
package TimeSheet;

public class Queue {
   private QueueNode first = null;
   private QueueNode last = null;

   public void append(String data) throws InternalErrorException {
      QueueNode node = new QueueNode(data);
      synchronized(this) {
         if (last == null) {
            last = node;
            first = node;
         }
         else {
            try {
               last.append(node);
               last = node;
            }
            catch(NodeAlreadyExistsException ex) {
               throw new InternalErrorException("NodeAlreadyExistsException occured.");
            }
         }
         notify();
      }
   }

   public String pop() throws InterruptedException {
      String data;
      synchronized(this) {
         // Looped so a reader woken with nothing left waits again.
         while (this.first == null) {
            wait();
         }
         data = first.getData();
         first = first.getNext();
         // Clearing last when the head runs out lets the next append reset both ends.
         if (first == null) {
            last = null;
         }
      }
      return data;
   }
}
