// A kind of another version of the app that R8 had merged into PacketHandler (per-transport peer
// stats): nothing in this tree constructs it and its type (PeerStats) exists nowhere. Moved here
// unchanged from PacketHandler.java; kept out of the build (not-built.txt).
package unnamed;

            case 0:
                PeerStats stats = (PeerStats) this.target;
                PacketType transportType = (PacketType) obj;
                Integer w = (Integer) obj2;
                // The getClass calls act as null checks, so a null argument throws
                // NullPointerException before any state changes.
                w.getClass();
                Integer h = (Integer) obj3;
                h.getClass();
                transportType.getClass();
                PacketType transportType2 = PacketType.UDP;
                if (transportType == transportType2) {
                    // Every UDP sample is counted, but only a sample of the tracked transport
                    // replaces lastPair.
                    stats.udpCount++;
                }
                if (transportType == stats.trackedType) {
                    stats.lastPair = new Pair(w, h);
                }
                return Unit.INSTANCE;
