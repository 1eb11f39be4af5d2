package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.obvolia.anydisplay.DeckActivity;

/**
 * Plays deck haptics through the vibrator. Click sounds go through a SoundMixer, with a generated
 * tone as the fallback.
 */
public final class HapticPlayer {
   public AudioTrack clickTrack;
   public AudioTrack fallbackTrack;
   public boolean clickFailed;
   public final DisplayQuality mode;
   public String strength;
   public boolean enabled;
   public String clickSoundName;
   public float volume;
   public final SoundMixer soundPool;
   public final Vibrator vibrator;

   public HapticPlayer(DeckActivity activity, DisplayQuality mode) {
      super();
      this.mode = mode;
      this.strength = "medium";
      this.enabled = true;
      this.clickSoundName = "click";
      this.volume = 0.7F;
      Context context = activity.getApplicationContext();
      this.soundPool = new SoundMixer(Objects.requireNonNull(context), new ActionHandler((byte) 11));
      Vibrator resolved = null;
      // In NONE mode no vibrator is looked up, so vibrator stays null and play does nothing.
      if (mode != DisplayQuality.NONE) {
         Object result;
         try {
            // API 31 and later reach the vibrator through VibratorManager; older versions use the
            // vibrator service directly. A failed lookup leaves vibrator null.
            if (Build.VERSION.SDK_INT >= 31) {
               Object service = context.getSystemService("vibrator_manager");
               VibratorManager manager;
               if (service instanceof VibratorManager) {
                  manager = (VibratorManager) service;
               } else {
                  manager = null;
               }
               if (manager != null) {
                  result = manager.getDefaultVibrator();
               } else {
                  result = null;
               }
            } else {
               Object service = context.getSystemService("vibrator");
               if (service instanceof Vibrator) {
                  result = (Vibrator) service;
               } else {
                  result = null;
               }
            }
         } catch (Throwable e) {
            result = new Failure(e);
         }
         if (!(result instanceof Failure)) {
            resolved = (Vibrator) result;
         }
      }
      this.vibrator = resolved;
   }

   // builds a short sine burst with a linear fade in and out
   public static AudioTrack createClickTrack(double frequency) {
      // 176 samples at 44100 Hz last about 4 ms. The first and last 35 samples ramp linearly, so
      // the burst starts and ends at zero.
      short[] samples = new short[176];
      for (int i = 0; i < 176; i++) {
         double position = i;
         double sample = Math.sin(6.283185307179586 * frequency * (position / 44100.0));
         if (i >= 35) {
            if (i >= 141) {
               position = 176 - i;
               sample *= position / 35.0;
            }
         } else {
            sample *= position / 35.0;
         }
         // Peak level is 35% of full scale, about 11468.
         samples[i] = (short) (int) (sample * 32767.0 * 0.35);
      }
      // 352 bytes hold exactly 176 16-bit mono samples. Static mode stores them once so they can
      // be replayed.
      AudioTrack track = new AudioTrack.Builder()
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(4).build())
            .setAudioFormat(new AudioFormat.Builder().setEncoding(2).setSampleRate(44100).setChannelMask(4).build())
            .setBufferSizeInBytes(352).setTransferMode(0).build();
      track.write(samples, 0, 176);
      // A track that is neither initialized nor waiting for static data is released, and null is
      // returned to mark failure.
      if (track.getState() != 2 && track.getState() != 1) {
         try {
            track.release();
         } catch (Throwable e) {
         }
         track = null;
      }
      return track;
   }

   /**
    * Each delay is the gap from the previous point in list order. An earlier time gives 0.
    * Example: times 0, 50, 30 give delays 0, 50, 0.
    */
   public static void playComposition(Vibrator vibrator, List points) {
      VibrationEffect.Composition composition = VibrationEffect.startComposition();
      ArrayList delays = new ArrayList<>(CollectionSizeKt.sizeOf(points));
      long previousTime = 0L;
      for (Object item : points) {
         long time = ((HapticPoint) item).time;
         long delay = time - previousTime;
         if (delay < 0L) {
            delay = 0L;
         }
         delays.add(Long.valueOf(delay));
         previousTime = time;
      }
      int index = 0;
      for (Object item : points) {
         int nextIndex = index + 1;
         if (index < 0) {
            CollectionHelpersKt.throwIndexOverflow();
            throw null;
         }
         HapticPoint point = (HapticPoint) item;
         PrimitiveType primitive;
         // Points with a duration use QUICK_RISE. The others are chosen by intensity: 0.85 and up
         // is a click, 0.45 and up a tick, anything lower a low tick.
         if (point.duration > 0L) {
            primitive = PrimitiveType.QUICK_RISE;
         } else {
            float intensity = point.intensity;
            primitive = intensity >= 0.85F ? PrimitiveType.CLICK
                  : intensity >= 0.45F ? PrimitiveType.TICK : PrimitiveType.LOW_TICK;
         }
         int primitiveId;
         switch (primitive.ordinal()) {
            case 0:
               primitiveId = 1;
               break;
            case 1:
               primitiveId = 7;
               break;
            case 2:
               primitiveId = 8;
               break;
            case 3:
               primitiveId = 4;
               break;
            default:
               // An unmapped primitive aborts the whole pattern, and nothing is played.
               Logger.warn();
               return;
         }
         composition = composition.addPrimitive(primitiveId, ActivityUtils.clamp(point.amplitude, 0.0F, 1.0F),
               (int) ((Number) delays.get(index)).longValue());
         index = nextIndex;
      }
      vibrator.vibrate(composition.compose());
   }

   /**
    * Builds alternating silent-gap and pulse timings from the points sorted by the comparator.
    * Example: one point at 10 ms, no duration, amplitude 0.5 gives timings [10, 20] and amplitudes
    * [0, 127].
    */
   public static void playWaveform(Vibrator vibrator, List points) {
      Pair waveform;
      if (points.isEmpty()) {
         waveform = new Pair(new long[0], new int[0]);
      } else {
         ArrayList timings = new ArrayList<>(points.size() * 2);
         ArrayList amplitudes = new ArrayList<>(points.size() * 2);
         long previousEnd = 0L;
         for (HapticPoint point : (List<HapticPoint>) CollectionSorting.sortedWith(points, new LambdaComparator((byte) 6))) {
            // Overlapping points get a zero gap instead of a negative timing.
            long gap = point.time - previousEnd;
            if (gap < 0L) {
               gap = 0L;
            }
            timings.add(Long.valueOf(gap));
            amplitudes.add(Integer.valueOf(0));
            short duration = point.duration;
            long length;
            if (duration > 0L) {
               length = duration;
            } else {
               length = 20L;
            }
            timings.add(Long.valueOf(length));
            // Amplitude is kept at 1 or above, so a pulse is never silent.
            amplitudes.add(Integer.valueOf(ActivityUtils.clampInt((int) (point.amplitude * 255.0F), 1, 255)));
            previousEnd = length + point.time;
         }
         long[] timingArray = new long[timings.size()];
         for (int i = 0; i < timings.size(); i++) {
            timingArray[i] = ((Number) timings.get(i)).longValue();
         }
         int[] amplitudeArray = new int[amplitudes.size()];
         for (int i = 0; i < amplitudes.size(); i++) {
            amplitudeArray[i] = ((Number) amplitudes.get(i)).intValue();
         }
         waveform = new Pair(timingArray, amplitudeArray);
      }
      long[] timings = (long[]) waveform.first;
      int[] amplitudes = (int[]) waveform.second;
      if (timings.length == 0) {
         return;
      }
      // -1 means no repeat. Without amplitude control, only the off/on timings are used.
      vibrator.vibrate(vibrator.hasAmplitudeControl() ? VibrationEffect.createWaveform(timings, amplitudes, -1)
            : VibrationEffect.createWaveform(timings, -1));
   }

   public final void play(List points) {
      DisplayQuality mode = this.mode;
      if (mode != DisplayQuality.NONE && !points.isEmpty()) {
         Vibrator vibrator = this.vibrator;
         if (vibrator != null) {
            Object result;
            try {
               // Composition needs RICH mode and API 30. Any failure is only logged.
               if (mode == DisplayQuality.RICH && Build.VERSION.SDK_INT >= 30) {
                  playComposition(vibrator, points);
               } else {
                  playWaveform(vibrator, points);
               }
               result = UnitValue.value;
            } catch (Throwable e) {
               result = new Failure(e);
            }
            Throwable error = Result.exceptionOrNull(result);
            if (error != null) {
               Log.w("DeckHaptics", "play failed", error);
            }
         }
      }
   }

   public final void playClick(String sound) {
      if (this.enabled && !sound.equals("none")) {
         SoundMixer mixer = this.soundPool;
         float volume = this.volume;
         if (!mixer.failed) {
            ActionHandler logger = mixer.logger;
            Context context = mixer.context;
            HashMap cache = mixer.cache;
            float[] samples;
            if (cache.containsKey(sound)) {
               samples = (float[]) cache.get(sound);
            } else {
               // A sound is looked up once per name. A missing or unreadable resource is cached as
               // null and falls through to the tone.
               int identifier = context.getResources().getIdentifier("deck_sound_".concat(sound), "raw", context.getPackageName());
               samples = null;
               if (identifier != 0) {
                  Object loaded;
                  try {
                     loaded = mixer.loadSamples(identifier);
                  } catch (Throwable e) {
                     loaded = new Failure(e);
                  }
                  Throwable error = Result.exceptionOrNull(loaded);
                  if (error != null) {
                     logger.invoke("sound " + sound + " unreadable: " + error.getMessage());
                  }
                  if (!(loaded instanceof Failure)) {
                     samples = (float[]) loaded;
                  }
               }
               if (identifier == 0) {
                  logger.invoke("sound " + sound + " missing from res/raw");
               }
               cache.put(sound, samples);
            }
            if (samples != null) {
               float clamped = ActivityUtils.clamp(volume, 0.0F, 1.0F);
               // Zero volume returns without playing the fallback tone.
               if (clamped <= 0.0F) {
                  return;
               }
               synchronized (mixer.lock) {
                  mixer.queue.add(new SoundRequest(samples, clamped));
                  // The queue holds at most 12 requests, and the oldest is dropped first.
                  if (mixer.queue.size() > 12) {
                     mixer.queue.remove(0);
                  }
                  mixer.start();
                  mixer.lock.notifyAll();
                  return;
               }
            }
         }
         // falls back to the generated click tone
         if (!this.clickFailed && this.enabled) {
            Object result;
            try {
               AudioTrack track = this.clickTrack;
               if (track == null) {
                  track = createClickTrack(1200.0);
                  this.clickTrack = track;
               }
               // Failing to build or play the tone disables clicks for good on this player.
               if (track == null) {
                  this.clickFailed = true;
                  this.enabled = false;
                  return;
               }
               // Stopping and reloading static data rewinds the track, so each click plays from
               // the start.
               track.stop();
               track.reloadStaticData();
               track.play();
               result = UnitValue.value;
            } catch (Throwable e) {
               result = new Failure(e);
            }
            Throwable error = Result.exceptionOrNull(result);
            if (error != null) {
               Log.w("DeckHaptics", "click sound disabled", error);
               this.clickFailed = true;
               this.enabled = false;
            }
         }
      }
   }

   public final void handleEvent(String kind, String phase, Boolean flag) {
      kind.getClass();
      // On release, any running vibration is cancelled before the release pattern plays.
      if (phase.equals("up")) {
         try {
            Vibrator vibrator = this.vibrator;
            if (vibrator != null) {
               vibrator.cancel();
            }
         } catch (Throwable e) {
         }
      }

      this.play(ResultUtils.buildPattern(kind, phase, flag, this.strength));
      // Click sounds only on "down", and never for kind "none".
      if (phase.equals("down") && !kind.equals("none") && this.enabled && !this.clickSoundName.equals("none")) {
         this.playClick(this.clickSoundName);
      }
   }
}
