// A kind of ActionDispatcher that nothing in this tree constructs: the camera view's decoded-video
// surface resize (its SurfaceTextureHelper is created nowhere here, and SurfaceResizeRunnable exists
// nowhere). Moved here unchanged from ActionDispatcher.java; kept out of the build (not-built.txt).
package unnamed;

            case 2: {
                SurfaceTextureHelper surfaceTextureHelper = (SurfaceTextureHelper) this.target;
                CameraViewRecorder cameraViewRecorder = (CameraViewRecorder) this.payload;
                int n = ((Number) p1).intValue();
                int n2 = ((Number) p2).intValue();
                // The resize is posted to the helper's handler instead of running on the caller's
                // thread.
                surfaceTextureHelper.getHandler().post(new SurfaceResizeRunnable(cameraViewRecorder, surfaceTextureHelper, n, n2));
                return Unit.INSTANCE;
            }
