/*
 * Empty interface extending u70; it adds no members of its own.
 */
package unnamed;

public interface MarkerSource extends u70 {}
