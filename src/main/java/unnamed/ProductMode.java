/*
 * Names three product modes: REMOTE_PRO, ANYWHERE and CAMERA.
 */
package unnamed;

public enum ProductMode {
  REMOTE_PRO,
  ANYWHERE,
  CAMERA;
}
