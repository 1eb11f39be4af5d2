/*
 * Finds Throwable's public addSuppressed(Throwable) method once, by reflection, in the static
 * initializer. It exposes that method as addSuppressedMethod, which stays null when no public
 * method matches.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Method;

public abstract class ThrowableMethods {

  public static final Method addSuppressedMethod;

  static {
    Method[] methodArr = Throwable.class.getMethods();
    methodArr.getClass();

    Method method = null;

    for (int i = 0, length = methodArr.length; i < length; i++) {
      Method item = methodArr[i];
      String name = item.getName();

      if (!Intrinsics.areEqual(name, "addSuppressed")) {
        continue;
      }

      Class<?>[] paramTypes = item.getParameterTypes();
      paramTypes.getClass();

      // A method matches only with exactly one parameter of type Throwable; any other parameter
      // list yields null here and is skipped.
      Class<?> firstParam = paramTypes.length == 1 ? paramTypes[0] : null;

      if (!Intrinsics.areEqual(firstParam, Throwable.class)) {
        continue;
      }

      method = item;
      break;
    }

    addSuppressedMethod = method;

    // Scans for getSuppressed as well; the result is not kept.
    Method[] realMethods = methodArr;
    for (int i = 0, length = realMethods.length; i < length; i++) {
      Method entry = realMethods[i];
      if (Intrinsics.areEqual(entry.getName(), "getSuppressed")) {
        break;
      }
    }
  }
}
