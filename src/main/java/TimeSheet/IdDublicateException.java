/*
 * Checked exception for an action id that already exists; the default message is empty.
 */
package TimeSheet;

class IdDublicateException extends Exception {
   private static final long serialVersionUID = 1L;

   public IdDublicateException() {
      this("");		
   }

   public IdDublicateException(String message) {
      super(message);
   }
}
