// Parts of ActionRouter of another version: the tags nothing in this tree constructs, a
// PcmAudioPlayer's write (3) and a StateDispatcher task (the old default), and tag 5's hand-off of
// the native session's UDP audio to its player (NativeVideoSession.callback); PcmAudioPlayer,
// TaggedRunnable and that player exist nowhere here. Moved here unchanged from ActionRouter.java,
// where tag 8 is now the last branch; kept out of the build (not-built.txt).
package unnamed;

            case 3:
                PcmAudioPlayer player = (PcmAudioPlayer) receiver;
                byte[] chunk = (byte[]) o;
                chunk.getClass();
                player.write(chunk);
                return Unit.INSTANCE;
            default:
                // Every tag not listed above ends up here.
                StateDispatcher dispatcher = (StateDispatcher) receiver;
                boolean enabled = ((Boolean) o).booleanValue();
                dispatcher.executor.execute(new TaggedRunnable(dispatcher, enabled, (byte) 2));
                return Unit.INSTANCE;
            case 5:
                NativeVideoSession session = (NativeVideoSession) receiver;
                byte[] data = (byte[]) o;
                data.getClass();
                SwitchingCallback switchingCallback = session.callback;
                if (switchingCallback != null) {
                    switchingCallback.onData(data);
                }
