/*
 * Bundles five unrelated two-argument callbacks into one Function2. The byte first picks the
 * callback, and second holds its receiver: a RecordingSink that opens a muxer, a
 * UdpCameraVideoSession that buffers frames, a ConnectActivity that binds a device row, a
 * DeckActivity that handles a deck button release, or a StatsCollector that counts packets. invoke
 * casts second and both arguments without checking, so a mismatched pairing fails with
 * ClassCastException when the callback runs. Case 0 returns a Muxer or null, and the other cases
 * return Unit.INSTANCE.
 */
package unnamed;

import android.media.MediaFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.DeckButton;

/**
 * One Function2 whose behavior is picked by first. Each case casts second and both arguments to
 * its own types, so first, second and the argument types must match the case.
 * Kinds 4 and 5 were kotlin.text's delimiter searches; they are kept out in
 * CallbackDispatcher.lib.java.
 */
public final class CallbackDispatcher implements Function2 {
  /**
   * Receiver for the selected case; its required type depends on first.
   */
  public final Object second;

  /**
   * Selector for invoke's switch; any value outside 0 to 3 reaches the StatsCollector branch.
   */
  public final byte first;

  public CallbackDispatcher(Object second, byte first) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    int gone;
    Object obj;

    switch (first) {
      case 0:
        {
          // Opens a recording file (FrameScheduler.openMuxer): p1 tells a motion recording, p2 is
          // the time of its first sample.
          RecordingSink sink = (RecordingSink) second;
          boolean motion = (Boolean) p1;
          long sampleOffsetUs = (Long) p2;

          MediaFormat mediaFormat = sink.videoFormat;
          obj = null;
          // Without a video format no muxer can be built, so the call returns null and creates no
          // file.
          if (mediaFormat == null) return null;

          File outputDir = sink.config.primaryDir;

          long timestamp = System.currentTimeMillis();
          // The current wall-clock time in milliseconds feeds the file name, with the mp4
          // extension and the motion flag.
          String fileName = MediaFiles.buildFileName(timestamp, "mp4", motion, 8);
          File target = RecordConfig.childFile(outputDir, fileName);

          String targetName = target.getName();
          File parent = target.getParentFile();
          // The muxer is given a sibling file with a .part suffix as well as the target, e.g.
          // target clip.mp4 pairs with clip.mp4.part in the same directory.
          File temp = new File(parent, targetName + ".part");

          try {
            obj = new Muxer(
                    sink,
                    temp,
                    target,
                    mediaFormat,
                    sink.audioFormat,
                    sampleOffsetUs
            );

          } catch (Exception e) {
            // Any exception from the Muxer constructor is logged and obj stays null, so callers
            // also get null on failure.
            Log.w("CameraRecorder", "muxer open failed", e);

            // Failures while deleting the partial file are swallowed so that the null result still
            // reaches the caller.
            try {
              temp.delete();

            } catch (Throwable ignored) {}
          }

          return obj;
        }

      case 1:
        {
          UdpCameraVideoSession session = (UdpCameraVideoSession) second;

          byte[] payload = (byte[]) p1;
          Long timestamp = (Long) p2;

          // The getClass calls act as null checks, so a null payload or timestamp throws
          // NullPointerException here.
          timestamp.getClass();
          payload.getClass();

          // Frames are queued only while the sender is stopped and not running; in any other state
          // the call does nothing.
          if (session.sender.stopped) {
            UdpChannel channel = session.sender;
            channel.getClass();

            if (!channel.running) {
              int queued;

              // Keeps the queue bounded. While it holds more than 10 entries the oldest is polled,
              // then the new pair is added, so it stays at no more than 11. E.g. with 12 queued:
              // one poll leaves 11, another leaves 10, and the add makes 11.
              do {
                queued = channel.errors.size();
                ConcurrentLinkedQueue errors = channel.errors;

                if (queued <= 10) {
                  errors.add(new Pair(payload, timestamp));
                  break;
                }

                errors.poll();

              } while (true);
            }
          }

          return Unit.INSTANCE;
        }

      case 2:
        {
          ConnectActivity activity = (ConnectActivity) second;

          RowViews row = (RowViews) p1;
          RemoteDevice device = (RemoteDevice) p2;

          ConnectActivity config = activity;

          row.getClass();
          TextView label = row.actionButton;
          device.getClass();

          View rowContainer = row.controls;
          boolean online = device.online;

          // Controls show only for online devices; offline rows hide them with GONE and skip both
          // binding branches.
          gone = online ? 0 : View.GONE;
          rowContainer.setVisibility(gone);

          // Camera-ready rows bind with no tag and no label. Connect opens the device through the
          // relay; connectAnywhere views its camera while the camera view is on.
          if (online && config.isCameraReady()) {
            ConnectStatus tag = null;

            // lightweight is fixed false, so camera-ready rows bind with a null label.
            boolean lightweight = false;
            ConnectActivityAction clickListener = new ConnectActivityAction(config, device, (byte) 0);

            config.bindRowState(row, tag, lightweight ? label : null, clickListener);
            row.connectButton.setText(R.string.cv_row_view);

          } else if (online) {
            String deviceId = device.deviceId;
            String deviceTag = null;

            // Builds a "device:" tag from the trimmed id, e.g. "  abc " becomes "device:abc"; a
            // null, empty or all-whitespace id leaves the tag null.
            if (deviceId != null) {
              String trimmed = StringsKt.trim((CharSequence) deviceId).toString();
              deviceTag = trimmed != null && trimmed.length() > 0 ? trimmed : null;

              if (deviceTag != null) {
                deviceTag = "device:".concat(deviceTag);
              }
            }

            ConnectActivityAction tagListener = new ConnectActivityAction(config, device, (byte) 1);
            // The label reaches bindRowState, and gets a display-mode text and menu listener, only
            // when a tag was built.
            boolean lightweight = deviceTag != null;

            config.bindRowState(row, null, lightweight ? label : null, tagListener);

            if (deviceTag != null) {
              ConnectActivity owner = config;

              ConnectActivity.updateDisplayModeLabel(owner, deviceTag, label);
              ConnectMenuClickListener menuListener = new ConnectMenuClickListener(owner, deviceTag, label);
              label.setOnClickListener(menuListener);
            }
          }

          // Every row ends with layoutRowControls, online or not.
          config.layoutRowControls(row, false);
          return Unit.INSTANCE;
        }

      case 3:
        {
          DeckActivity activity = (DeckActivity) second;

          DeckButton button = (DeckButton) p1;
          boolean held = (Boolean) p2;

          button.getClass();

          // Locked buttons produce nothing at all: no haptic and no press message.
          if (button.getLocked()) {
            return Unit.INSTANCE;
          }

          HapticPlayer player = activity.feedbackPlayer;
          if (player != null) {
            String eventId = button.getId();
            String haptic = button.getHaptic();

            // The haptic flag is true when the button id is in activeButtonIds; the event kind
            // passed is always "up".
            int count = activity.activeButtonIds.contains(eventId) ? 1 : 0;
            String kind = "up";

            player.handleEvent(haptic, kind, count > 0);
          }

          // Press messages are sent only while activity.loading is true.
          if (!activity.loading) {
            return Unit.INSTANCE;
          }

          SignalingClient client = activity.connection;
          if (client != null) {
            String targetId = button.getId();

            // An "up" press goes first; when held is true, a "long" press for the same id follows.
            client.sendDeckPress(targetId, "up");
          }

          if (!held) {
            return Unit.INSTANCE;
          }

          // connection is read again before the long press, and a null connection skips it.
          client = activity.connection;
          if (client == null) {
            return Unit.INSTANCE;
          }

          String longTargetId = button.getId();

          client.sendDeckPress(longTargetId, "long");
          return Unit.INSTANCE;
        }

      default:
        {
          StatsCollector collector = (StatsCollector) second;

          Long receivedBytes = (Long) p1;
          Integer packetSize = (Integer) p2;

          // Both arguments must be non-null, yet only the call count grows; neither the byte count
          // nor the packet size is added.
          receivedBytes.getClass();
          packetSize.getClass();

          collector.counter.incrementAndGet();
          return Unit.INSTANCE;
        }
    }
  }
}
