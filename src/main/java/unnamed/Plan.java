package unnamed;

/**
 * Declaration order fixes ordinal(). BASIC comes last, after PREMIUM.
 */
public enum Plan {
   FREE,
   PRO,
   PREMIUM,
   BASIC;

   public static final ListUtils converter = new ListUtils((byte) 17);

   private Plan() {
   }
}
