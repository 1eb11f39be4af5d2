// A kind of another version of the app that R8 had merged into CameraViewCallback (restarting the
// server refresh job with an auto-refresh schedule): nothing in this tree constructs it and the
// members it uses (reconnectJob, updateServerStatus, autoRefreshEnabled, scheduleAutoRefresh) exist
// nowhere; ConnectActivity starts ServerRefreshCoroutine itself. Moved here unchanged from
// CameraViewCallback.java; kept out of the build (not-built.txt).
package unnamed;

            case 7:
                boolean z8 = ConnectActivity.permissionRequested;
                // Any earlier refresh job stored here is cancelled first, so at most one job
                // started from this slot is running.
                Job errorHandler = connectActivity.reconnectJob;
                if (errorHandler != null) {
                    errorHandler.cancel(null);
                }
                connectActivity.reconnectJob = BuildersKt.launch(connectActivity.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ServerRefreshCoroutine(connectActivity).run(scope, continuation));
                connectActivity.updateServerStatus();
                // A new auto refresh is scheduled only while auto refresh is enabled.
                if (connectActivity.autoRefreshEnabled) {
                    connectActivity.scheduleAutoRefresh();
                }
                return unit;
