/*
 * Final AdapterBase subclass adding nothing; all behavior is inherited.
 */
package unnamed;

public final class DefaultAdapter extends AdapterBase {
}
