/*
 * InsetsHandler subclass that initializes the given insets' impl when built, ignores applyTo and
 * passes setInsets straight to the parent.
 */
package unnamed;

public class ConnectedHandler extends InsetsHandler {
   public ConnectedHandler(WindowInsetsCompat2 insets) {
      super(insets);
      insets.impl.initialize();
   }

   @Override
   public void applyTo(WindowInsetsCompat2 insets) {
   }

   @Override
   public void setInsets(int type, EdgeInsets edgeInsets) {
      super.setInsets(type, edgeInsets);
   }

   public ConnectedHandler() {
   }
}
