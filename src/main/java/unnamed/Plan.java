/*
 * Declares four plan constants and exposes them once, through a Kotlin EnumEntries list built from
 * values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Plan {
   FREE,
   PRO,
   PREMIUM,
   BASIC;

   /** The constants in declaration order. */
   public static final EnumEntries<Plan> converter = EnumEntriesKt.enumEntries(values());

   private Plan() {
   }
}
