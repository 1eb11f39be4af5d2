// Library code that R8 had merged into ViewDispatchTask (the run() cases of webrtc's EglRenderer
// and VideoFileRenderer lambdas and androidx emoji2's font loading), moved here unchanged from
// ViewDispatchTask.java. Kept out of the build (not-built.txt): those libraries run their own.
package unnamed;

            case 5:
                EglRenderer.f((EglRenderer) target, (CountDownLatch) arg1, (EglRenderer.FrameListener) arg2);
                return;
            case 6:
                EglRenderer.b((EglRenderer) target, (CountDownLatch) arg1, (EglRenderer.RenderListener) arg2);
                return;
            case 7:
                {
                    EmojiFontLoader loader = (EmojiFontLoader) target;
                    CompatUtils callback = (CompatUtils) arg1;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) arg2;
                    // A missing font config throws inside the try, so it reaches the same failure
                    // path. The callback is notified and the executor is shut down.
                    try {
                        FontRequestConfig config = EmojiConfigs.createDefault((Context) loader.context);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        FontMetadataLoader metadataLoader = (FontMetadataLoader) config.metadataLoader;
                        // The executor is assigned under the loader's lock so readers holding that
                        // lock never see a half-set field.
                        synchronized (metadataLoader.lock) {
                            metadataLoader.executor = executor;
                        }
                        config.metadataLoader.load(new EmojiLoadCallback(callback, executor));
                    } catch (Throwable e) {
                        callback.onFailed(e);
                        executor.shutdown();
                    }
                    return;
                }
            case 11:
                VideoFileRenderer.d((VideoFileRenderer) target, (VideoFrame.I420Buffer) arg1, (VideoFrame) arg2);
                return;
