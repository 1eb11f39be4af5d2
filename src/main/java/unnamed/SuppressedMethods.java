/*
 * Looks up Throwable's public addSuppressed(Throwable) method once by reflection at class
 * initialization and exposes it as addSuppressedMethod, or null when none exists.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Method;

public abstract class SuppressedMethods {
   public static final Method addSuppressedMethod;

   static {
      Method method;
      Method[] methods;
      search: {
         methods = Throwable.class.getMethods();
         methods.getClass();
         int count = methods.length;

         for(int i = 0; i < count; ++i) {
            method = methods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
               Class[] parameterTypes = method.getParameterTypes();
               parameterTypes.getClass();
               // Only a method with exactly one parameter can match; any other yields null and
               // fails the Throwable check.
               Class parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
               if (Intrinsics.areEqual(parameterType, Throwable.class)) {
                  break search;
               }
            }
         }

         // Reached only when the loop ends without a match, because break search jumps past this
         // assignment.
         method = null;
      }

      addSuppressedMethod = method;
      int total = methods.length;

      // the getSuppressed lookup result is not kept
      for(int i = 0; i < total; ++i) {
         if (Intrinsics.areEqual(methods[i].getName(), "getSuppressed")) {
            break;
         }
      }
   }
}
