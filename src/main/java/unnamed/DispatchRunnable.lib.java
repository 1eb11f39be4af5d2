// Library code that R8 had merged into DispatchRunnable (the run() cases of material's carousel and
// side sheet, androidx's fully-drawn executor, process lifecycle and emoji font loader, webrtc's
// EGL, screen capturer and video file renderer lambdas), moved here unchanged from
// DispatchRunnable.java. Kept out of the build (not-built.txt): those libraries run their own.
package unnamed;

            /**
             * Every case casts the shared target field to the type that case expects, so a
             * runnable built for one case must carry a target of that type; this case only
             * forwards to the carousel layout manager's m0.
             */
            case 1:
                ((CarouselLayoutManager) this.target).m0();
                return;
            case 3:
                DrawSyncExecutor drawSyncExecutor = (DrawSyncExecutor) this.target;
                /**
                 * The pending task is cleared only after run() returns, so it runs at most once
                 * per posting, and a task that throws stays in the field.
                 */
                Runnable runnable = drawSyncExecutor.pendingTask;
                if (runnable != null) {
                    runnable.run();
                    drawSyncExecutor.pendingTask = null;
                    return;
                }
                return;
            case 4:
                ReleaseTask.release((ReleaseTask) this.target);
                return;
            case 7:
                EglBase10Impl.EglConnection.b((EglBase10Impl.EglConnection) this.target);
                return;
            case 8:
                EglBase14Impl.EglConnection.a((EglBase14Impl.EglConnection) this.target);
                return;
            case 9:
                EglRenderer.h((EglRenderer) this.target);
                return;
            case 11:
                /**
                 * The callback is checked under the lock, and the lock is dropped before
                 * fetchFonts, so the fetch and the typeface building run without holding it; a
                 * loader whose callback is already null skips the work entirely.
                 */
                FontLoader fontLoader = (FontLoader) this.target;
                synchronized (fontLoader.lock) {
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfoA = fontLoader.fetchFonts();
                    int i = fontInfoA.resultCode;
                    if (i == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    // A result code other than 0 becomes this RuntimeException, which the outer
                    // catch passes to the callback's onError; the empty synchronized block for
                    // code 2 only takes and releases the lock.
                    if (i != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + i + ")");
                    }
                    FontMetadataRepo metadataRepo;
                    try {
                        int i2 = EmojiTrace.TRACE_TAG;
                        // Trace sections stay paired on every path: each inner try ends its own
                        // section before rethrowing, the catch below ends this outer section on
                        // failure, and the endSection after this try ends it on success.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = fontLoader.context;
                        FontInfo[] fontInfoArr = {fontInfoA};
                        ResultUtils typefaceCompat = TypefaceCompatHolder.INSTANCE;
                        CompatUtils.beginTraceSection("TypefaceCompat.createFromFontInfo");
                        Typeface typefaceCreateFromFontInfo;
                        try {
                            typefaceCreateFromFontInfo = TypefaceCompatHolder.INSTANCE.createFromFontInfo(context, fontInfoArr, 0);
                        } catch (Throwable th3) {
                            Trace.endSection();
                            throw th3;
                        }
                        Trace.endSection();
                        MappedByteBuffer mappedByteBufferA = FontFileMapper.mapFile(fontLoader.context, fontInfoA.uri);
                        // Both the mapped file and the typeface are required; either being null
                        // fails the load through the same onError path as a fetch error.
                        if (mappedByteBufferA == null || typefaceCreateFromFontInfo == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new FontMetadataRepo(typefaceCreateFromFontInfo, ResultUtils.readMetadata(mappedByteBufferA));
                        } catch (Throwable th2) {
                            int i3 = EmojiTrace.TRACE_TAG;
                            Trace.endSection();
                            throw th2;
                        }
                        Trace.endSection();
                    } catch (Throwable th4) {
                        int i4 = EmojiTrace.TRACE_TAG;
                        Trace.endSection();
                        throw th4;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock, so a callback cleared during the
                    // fetch gets neither the result nor the error; release() runs after either
                    // outcome.
                    synchronized (fontLoader.lock) {
                        CompatUtils compatUtils = fontLoader.callback;
                        if (compatUtils != null) {
                            compatUtils.handleEvent(metadataRepo);
                        }
                    }
                    fontLoader.release();
                } catch (Throwable th5) {
                    synchronized (fontLoader.lock) {
                        CompatUtils compatUtils2 = fontLoader.callback;
                        if (compatUtils2 != null) {
                            compatUtils2.onError(th5);
                        }
                    }
                    fontLoader.release();
                }
                return;
            case 13:
                LifecycleCounter lifecycleCounter = (LifecycleCounter) this.target;
                LifecycleDispatcher lifecycleRegistry = lifecycleCounter.registry;
                /**
                 * ON_PAUSE is dispatched only when the resumed count is 0, and ON_STOP only when
                 * the started count is also 0 and pausedFlag is set, so a stop is never dispatched
                 * before a pause.
                 */
                if (lifecycleCounter.resumedCount == 0) {
                    lifecycleCounter.pausedFlag = true;
                    lifecycleRegistry.dispatchEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleCounter.startedCount == 0 && lifecycleCounter.pausedFlag) {
                    lifecycleRegistry.dispatchEvent(LifecycleEvent.ON_STOP);
                    lifecycleCounter.stoppedFlag = true;
                    return;
                }
                return;
            case 19:
                ScreenCapturerAndroid.a((ScreenCapturerAndroid) this.target);
                return;
            case 20:
                SheetPostHelper sheetPostHelper = (SheetPostHelper) this.target;
                /**
                 * scheduled is cleared first so postState can post this helper again; while a drag
                 * is in progress the pending state is reposted rather than used, and after the
                 * drag it is passed to w only when h equals 2.
                 */
                sheetPostHelper.scheduled = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetPostHelper.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                if (dragHelper != null && dragHelper.isDragging()) {
                    sheetPostHelper.postState(sheetPostHelper.pendingState);
                    return;
                } else {
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.w(sheetPostHelper.pendingState);
                        return;
                    }
                    return;
                }
            default:
                /**
                 * Any case number not listed above lands here, so the target must then be a
                 * VideoFileRenderer or the cast throws ClassCastException.
                 */
                VideoFileRenderer.b((VideoFileRenderer) this.target);
                return;
