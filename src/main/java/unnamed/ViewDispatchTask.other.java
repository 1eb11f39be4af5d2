// Kinds of another version of the app that R8 had merged into ViewDispatchTask (a remote
// session's data-channel send, a view removal callback, a task bound to a StreamSession: this
// version's DisplayActivity.postToUi does that one): nothing in this tree constructs them and
// their types (RemoteSession, DataChannelSender, ViewRemovedCallback, StreamSession) exist
// nowhere. Moved here unchanged from ViewDispatchTask.java; kept out of the build (not-built.txt).
package unnamed;

            case 3:
                {
                    DisplayActivity activity = (DisplayActivity) target;
                    String type = (String) arg1;
                    List items = (List) arg2;
                    RemoteSession session = activity.session;
                    // With no session the message is dropped. Before the data channel exists, only
                    // one pending message is kept, and a newer one replaces it.
                    if (session != null) {
                        DataChannelSender channel = session.channel;
                        if (channel != null) {
                            channel.send(type, items);
                        } else {
                            session.pendingSend = new Pair(type, items);
                        }
                    }
                    return;
                }
            case 9:
                {
                    ViewGroup parent = (FrameLayout) target;
                    FrameLayout child = (FrameLayout) arg1;
                    ViewRemovedCallback callback = (ViewRemovedCallback) arg2;
                    // The callback runs after removal, so it already sees the parent without the
                    // child.
                    parent.removeView(child);
                    callback.onRemoved();
                    return;
                }
            case 4:
                {
                    DisplayActivity activity = (DisplayActivity) target;
                    StreamSession expected = (StreamSession) arg1;
                    Function0 action = (Function0) arg2;
                    // Runs the action only while the activity is alive and still bound to the same
                    // session. A callback left over from an older session or a closed screen does
                    // nothing.
                    if (!activity.released && !activity.isFinishing() && !activity.isDestroyed()
                            && activity.activeSession == expected) {
                        action.invoke();
                    }
                    return;
                }
