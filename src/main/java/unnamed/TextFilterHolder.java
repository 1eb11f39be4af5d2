/*
 * DelayKt subclass that carries one untyped filter value in a public field.
 */
package unnamed;

public final class TextFilterHolder extends DelayKt {
   public Object filter;
}
