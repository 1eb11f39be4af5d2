// A kind of another version of the app that R8 had merged into SwitchingCallback (a UDP receiver
// queueing the newest packets): nothing in this tree constructs it and its types (UdpReceiver,
// PacketQueue) exist nowhere. Moved here unchanged from SwitchingCallback.java; kept out of the
// build (not-built.txt).
package unnamed;

            default: {
                UdpReceiver receiver = (UdpReceiver) this.first;
                PacketQueue queue = (PacketQueue) this.second;
                byte[] packet = (byte[]) other;
                // Arrival is recorded even when the queue is closed, so the receiver still counts
                // as alive.
                receiver.lastReceivedAt = SystemClock.elapsedRealtime();
                if (!queue.closed) {
                    queue.packets.offer(packet);
                    // Keep at most the five newest packets.
                    while (queue.packets.size() > 5) {
                        // The oldest packet is taken from the head, which keeps the most recent
                        // ones.
                        queue.packets.poll();
                    }
                }
                return Unit.INSTANCE;
            }
