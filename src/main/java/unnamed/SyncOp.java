/*
 * Four constants, with ordinals following declaration order from WRITE (0) to RESYNC (3).
 */
package unnamed;

public enum SyncOp
{
  WRITE,
  SHED,
  RECREATE_COMPATIBLE,
  RESYNC;
}
