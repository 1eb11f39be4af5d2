// Library code that R8 had merged into DiagnosticsObserver (okhttp Platform's ALPN protocol names,
// their length-prefixed encoding and its Dalvik check, a material shape's line path and zero-scale
// hook, androidx profileinstaller's result logging and a scroll listener's no-op callbacks, with the
// interfaces ResultListener and ScrollListener from its declaration), moved here unchanged from
// DiagnosticsObserver.java; only ConscryptPlatform, an okhttp copy that is kept out too, calls it.
// Kept out of the build (not-built.txt): the app uses the real libraries.
package unnamed;

implements ResultListener,
ScrollListener,
    /**
     * Drops HTTP_1_0 and returns the protocolName of every other entry, in input order; an empty
     * list gives an empty result.
     */
    public static ArrayList protocolNames(List list) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            Protocol protocol = (Protocol)obj;
            if (protocol == Protocol.HTTP_1_0) continue;
            arrayList.add(obj);
        }
        ArrayList names = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
        for (Object obj : arrayList) {
            names.add(((Protocol)obj).protocolName);
        }
        return names;
    }

    /**
     * The prefix is String.length(), the char count, which equals the UTF-8 byte count only for
     * ASCII names.
     */
    public static byte[] encodeLengthPrefixed(List list) throws EOFException {
        Buffer2 buffer2 = new Buffer2();
        // Each name is written as its length followed by its UTF-8 text.
        for (Object name : DiagnosticsObserver.protocolNames(list)) {
            String string = (String)name;
            buffer2.writeInt(string.length());
            buffer2.writeUtf8(string);
        }
        return buffer2.readByteArray(buffer2.size);
    }

    public static Path linePath(float f, float f2, float f3, float f4) {
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    /**
     * True only when java.vm.name is exactly "Dalvik"; a missing property gives false.
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    private final void ignoreResult(int n, Object object) {
    }

    /**
     * Always 1, whatever the arguments.
     */
    public float scaleFactor(float f, float f2) {
        return 1.0f;
    }

    @Override
    public void onScrollLimit(int n, int n2, int n3, boolean bl) {
    }

    @Override
    public void onScrollProgress(int n, int n2, int n3, int n4) {
    }

    /**
     * Variant 9 ignores every result. Other variants log only codes 6, 7 and 8; all other codes,
     * including unknown ones mapped to "", pass silently.
     */
    @Override
    public void onResult(int resultCode, Object updatesCountBeforeRestart) {
        switch (this.variant) {
            default: {
                String resultCodeToString;
                switch (resultCode) {
                    case 1: {
                        resultCodeToString = "RESULT_INSTALL_SUCCESS";
                        break;
                    }
                    case 2: {
                        resultCodeToString = "RESULT_ALREADY_INSTALLED";
                        break;
                    }
                    case 3: {
                        resultCodeToString = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    }
                    case 4: {
                        resultCodeToString = "RESULT_NOT_WRITABLE";
                        break;
                    }
                    case 5: {
                        resultCodeToString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    }
                    case 6: {
                        resultCodeToString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    }
                    case 7: {
                        resultCodeToString = "RESULT_IO_EXCEPTION";
                        break;
                    }
                    case 8: {
                        resultCodeToString = "RESULT_PARSE_EXCEPTION";
                        break;
                    }
                    case 10: {
                        resultCodeToString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    }
                    case 11: {
                        resultCodeToString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    }
                    default: {
                        resultCodeToString = "";
                    }
                }
                if (resultCode != 6 && resultCode != 7 && resultCode != 8) break;
                // For codes 6 to 8 the second argument must be a Throwable or null, or the cast
                // throws.
                Throwable throwable = (Throwable)updatesCountBeforeRestart;
                Log.e("ProfileInstaller", resultCodeToString, throwable);
                return;
            }
            case 9: {
                return;
            }
        }
    }

