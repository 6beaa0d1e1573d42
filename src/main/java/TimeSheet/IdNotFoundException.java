/*
 * Checked exception for an action id that cannot be found; default message empty.
 */
package TimeSheet;

class IdNotFoundException extends Exception {
   private static final long serialVersionUID = 1L;

   public IdNotFoundException() {
      this("");		
   }

   public IdNotFoundException(String message) {
      super(message);
   }
}
