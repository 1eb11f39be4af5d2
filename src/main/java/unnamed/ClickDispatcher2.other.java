// Kinds of another version of the app that R8 had merged into ClickDispatcher2 (display tasks, a
// settings check box, a connect dialog, a listener holder, an event sink, the remote hint): nothing
// in this tree constructs them and their types (DisplayTask, SettingsCheckBox, ConnectDialog,
// ListenerHolder, EventSink2, ActionHolder) exist nowhere. Moved here unchanged from
// ClickDispatcher2.java; kept out of the build (not-built.txt).
package unnamed;

            case 0:
                int i = CameraShareActivity.instanceCount;
                ((DisplayTask) obj).run();
                return;
            case 2:
                ((SettingsCheckBox) obj).toggle();
                return;
            case 3:
                ((ConnectDialog) obj).dismiss();
                return;
            case 4:
                ((DisplayTask) obj).run();
                return;
            case 5:
                ((ListenerHolder) obj).runnable.run();
                return;
            case 6:
                ((EventSink2) obj).onEvent(true);
                return;
            default:
                // Any kind outside 0 to 6 ends up here and expects an ActionHolder whose
                // dispatcher is an ActionDispatcher. The haptic feedback is requested before the
                // hint is hidden.
                ActionHolder holder = (ActionHolder) obj;
                view.performHapticFeedback(3);
                ((ActionDispatcher) holder.dispatcher).overlay.hideHint();
                return;
