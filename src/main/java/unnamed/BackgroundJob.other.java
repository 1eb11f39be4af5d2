// A kind of another version of the app that R8 had merged into BackgroundJob: it sends a
// signaling message through a DisplaySession. Only SignalingDispatcher kind 0, on that same
// DisplaySession, builds it; DisplaySession exists nowhere. Moved here unchanged from
// BackgroundJob.java; kept out of the build (not-built.txt).
package unnamed;

                case 7:
                    ResultKt.throwOnFailure(obj);
                    ((DisplaySession) this.receiver).signals.send((SignalingMessage) this.payload);
                    return unit;
