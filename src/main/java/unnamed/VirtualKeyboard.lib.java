// Library code that R8 had merged into VirtualKeyboard (androidx profileinstaller's profile
// writer: the per-SDK profile version, asset reading and the diagnostics callback run through
// ReplyTask), moved here unchanged from VirtualKeyboard.java. Kept out of the build
// (not-built.txt): nothing in the app builds a VirtualKeyboard this way.
package unnamed;

    /**
     * In this form toolbar holds a byte array or null, modifierViews holds the files directory
     * string and keysRow holds the cache directory. messageView and mainHandler stay null.
     */
    public VirtualKeyboard(final AssetManager assetManager, final Executor executor, final KeyboardHost keyboardHost, final String filesDir, final File cacheDir) {
        this.dirty = false;
        this.executor = executor;
        this.activity = keyboardHost;
        this.modifierViews = filesDir;
        this.keysRow = cacheDir;
        final int sdk = Build.VERSION.SDK_INT;
        byte[] array;
        // SDK 28–30 and SDK 31–33 each get their own table. Above 33 or below 28 the array is
        // null.
        if (sdk > 33) {
            array = null;
        } else {
            switch (sdk) {
                default: {
                    array = null;
                    break;
                }
                case 31:
                case 32:
                case 33: {
                    array = ResultUtils.BYTES_31_33;
                    break;
                }
                case 28:
                case 29:
                case 30: {
                    array = ResultUtils.BYTES_28_30;
                    break;
                }
            }
        }
        this.toolbar = array;
    }

    public FileInputStream openAssetStream(final AssetManager assetManager, final String name) throws IOException {
        try {
            // openFd works only for assets stored uncompressed. A compressed asset throws
            // FileNotFoundException.
            return assetManager.openFd(name).createInputStream();
        } catch (FileNotFoundException e) {
            final String message = e.getMessage();
            if (message != null) {
                message.contains("compressed");
            }
            // A missing or compressed asset gives null, so callers must check for it. Other
            // IOExceptions still propagate.
            return null;
        }
    }
    
    public void dispatch(final int n, final Serializable payload) {
        ((Executor) this.executor).execute(new ReplyTask(this, n, payload));
    }
    
