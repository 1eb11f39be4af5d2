/*
 * Turns key press events into vibration and click-sound feedback. handleEvent builds a list of
 * HapticEvent points with pattern, scaled by the strength setting, and hands it to play. In RICH
 * mode on API 30 and later, play sends a primitive composition; otherwise it sends an on/off
 * waveform. On a press, playClick queues decoded samples on the SoundMixer and falls back to a
 * generated tone track when the mixer has failed or has no samples. Playback errors are logged or
 * swallowed, and a tone that cannot be built or played sets enabled to false.
 */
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.DeckActivity;

public final class HapticPlayer {
   public AudioTrack clickTrack;
   public AudioTrack fallbackTrack;
   /**
    * Set when the fallback tone could not be built or played. Together with enabled=false, it
    * stops further tone attempts.
    */
   public boolean clickFailed;
   public final DisplayQuality mode;
   /**
    * Read by scaleIntensity: "light" and "strong" change the factor, and any other value scales by
    * 1.
    */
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
      this.soundPool = new SoundMixer(Objects.requireNonNull(context), message -> {
         Log.w("DeckHaptics", message);
         return Unit.INSTANCE;
      });
      // Mode NONE skips the lookup, and any failure during it also leaves vibrator null; play then
      // does nothing.
      Vibrator resolved = null;
      if (mode != DisplayQuality.NONE) {
         Object result;
         try {
            // API 31 and later take the default vibrator from VibratorManager; older releases use
            // the vibrator service directly.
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
            result = null;
         }
         resolved = (Vibrator) result;
      }
      this.vibrator = resolved;
   }

   // builds a short sine burst with a linear fade in and out
   public static AudioTrack createClickTrack(double frequency) {
      // 176 samples at 44100 Hz last about 4 ms.
      short[] samples = new short[176];
      for (int i = 0; i < 176; i++) {
         double position = i;
         double sample = Math.sin(6.283185307179586 * frequency * (position / 44100.0));
         // Samples 0 to 34 ramp up by i/35 and samples 141 to 175 ramp down by (176-i)/35, so both
         // ends sit near silence. The middle keeps the full sine amplitude.
         if (i >= 35) {
            if (i >= 141) {
               position = 176 - i;
               sample *= position / 35.0;
            }
         } else {
            sample *= position / 35.0;
         }
         // Peak level is 35 percent of the 16-bit range, at most about 11468.
         samples[i] = (short) (int) (sample * 32767.0 * 0.35);
      }
      AudioTrack track = new AudioTrack.Builder()
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(4).build())
            .setAudioFormat(new AudioFormat.Builder().setEncoding(2).setSampleRate(44100).setChannelMask(4).build())
            .setBufferSizeInBytes(352).setTransferMode(0).build();
      track.write(samples, 0, 176);
      // Any state other than these two releases the track and returns null, which playClick treats
      // as a failed tone.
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
    * Points are used in list order without sorting. Each delay is the gap since the previous
    * point's delayMs, clamped at 0.
    */
   public static void playComposition(Vibrator vibrator, List<HapticEvent> points) {
      VibrationEffect.Composition composition = VibrationEffect.startComposition();
      ArrayList delays = new ArrayList<>(points.size());
      long previousTime = 0L;
      for (Object item : points) {
         long time = ((HapticEvent) item).delayMs;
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
            CollectionsKt.throwIndexOverflow();
            throw null;
         }
         HapticEvent point = (HapticEvent) item;
         PrimitiveType primitive;
         // A point with a duration becomes QUICK_RISE. Otherwise, sharpness 0.85 and up gives
         // CLICK, 0.45 and up gives TICK, and anything lower gives LOW_TICK; for example,
         // sharpness 0.6 with no duration gives TICK.
         if (point.durationMs > 0L) {
            primitive = PrimitiveType.QUICK_RISE;
         } else {
            float intensity = point.sharpness;
            primitive = intensity >= 0.85F ? PrimitiveType.CLICK
                  : intensity >= 0.45F ? PrimitiveType.TICK : PrimitiveType.LOW_TICK;
         }
         int primitiveId;
         // The ordinal is translated into a platform primitive id. An ordinal without an id logs
         // and returns before vibrate, so none of the composition plays.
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
               Log.w("DeckHaptics", "no primitive for " + primitive);
               return;
         }
         // Intensity is clamped to 0..1, and the delay is narrowed to int.
         composition = composition.addPrimitive(primitiveId, RangesKt.coerceIn(point.intensity, 0.0F, 1.0F),
               (int) ((Number) delays.get(index)).longValue());
         index = nextIndex;
      }
      vibrator.vibrate(composition.compose());
   }

   /**
    * Sorts points by delayMs and emits a silent gap followed by an on segment for each point; a
    * point without a duration lasts 20 ms. Example: points at 0 and 70 ms with intensity 0.5 give
    * timings [0, 20, 50, 20] and amplitudes [0, 127, 0, 127].
    */
   public static void playWaveform(Vibrator vibrator, List<HapticEvent> points) {
      Pair waveform;
      if (points.isEmpty()) {
         waveform = new Pair(new long[0], new int[0]);
      } else {
         ArrayList timings = new ArrayList<>(points.size() * 2);
         ArrayList amplitudes = new ArrayList<>(points.size() * 2);
         long previousEnd = 0L;
         for (HapticEvent point : CollectionsKt.sortedWith(points, Comparator.comparingLong((HapticEvent p) -> p.delayMs))) {
            long gap = point.delayMs - previousEnd;
            if (gap < 0L) {
               gap = 0L;
            }
            timings.add(Long.valueOf(gap));
            amplitudes.add(Integer.valueOf(0));
            short duration = point.durationMs;
            long length;
            if (duration > 0L) {
               length = duration;
            } else {
               length = 20L;
            }
            timings.add(Long.valueOf(length));
            // Amplitude is intensity times 255, clamped to 1..255, so even a zero intensity still
            // vibrates at level 1.
            amplitudes.add(Integer.valueOf(RangesKt.coerceIn((int) (point.intensity * 255.0F), 1, 255)));
            // The next gap is measured from the end of this point, so overlapping points get a gap
            // of 0.
            previousEnd = length + point.delayMs;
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
      long[] timings = (long[]) waveform.getFirst();
      int[] amplitudes = (int[]) waveform.getSecond();
      if (timings.length == 0) {
         return;
      }
      // Repeat index -1 plays once. Without amplitude control only the timings are used,
      // alternating off and on.
      vibrator.vibrate(vibrator.hasAmplitudeControl() ? VibrationEffect.createWaveform(timings, amplitudes, -1)
            : VibrationEffect.createWaveform(timings, -1));
   }

   /**
    * Nothing happens in mode NONE, for an empty list, or when no vibrator was found. Exceptions
    * from the vibrator are logged and dropped.
    */
   public final void play(List<HapticEvent> points) {
      DisplayQuality mode = this.mode;
      if (mode != DisplayQuality.NONE && !points.isEmpty()) {
         Vibrator vibrator = this.vibrator;
         if (vibrator != null) {
            try {
               if (mode == DisplayQuality.RICH && Build.VERSION.SDK_INT >= 30) {
                  playComposition(vibrator, points);
               } else {
                  playWaveform(vibrator, points);
               }
            } catch (Throwable error) {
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
            Function1<String, Unit> logger = mixer.logger;
            Context context = mixer.context;
            HashMap cache = mixer.cache;
            float[] samples;
            // Misses are cached too, including null for a missing or unreadable resource, so later
            // calls for that sound skip the lookup and go to the fallback tone.
            if (cache.containsKey(sound)) {
               samples = (float[]) cache.get(sound);
            } else {
               // The resource name is "deck_sound_" plus the sound name; for example, "click"
               // looks for deck_sound_click in res/raw.
               int identifier = context.getResources().getIdentifier("deck_sound_".concat(sound), "raw", context.getPackageName());
               samples = null;
               if (identifier != 0) {
                  try {
                     samples = mixer.loadSamples(identifier);
                  } catch (Throwable error) {
                     logger.invoke("sound " + sound + " unreadable: " + error.getMessage());
                  }
               }
               if (identifier == 0) {
                  logger.invoke("sound " + sound + " missing from res/raw");
               }
               cache.put(sound, samples);
            }
            if (samples != null) {
               float clamped = RangesKt.coerceIn(volume, 0.0F, 1.0F);
               // A volume of 0 or below returns with no sound at all, not even the fallback tone.
               if (clamped <= 0.0F) {
                  return;
               }
               // Adding, trimming, starting and notifyAll all happen while holding mixer.lock,
               // which notifyAll requires.
               synchronized (mixer.lock) {
                  mixer.queue.add(new SoundRequest(samples, clamped));
                  // The queue keeps at most 12 requests by dropping the oldest.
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
            try {
               AudioTrack track = this.clickTrack;
               // The 1200 Hz tone is built on the first fallback and reused afterwards.
               if (track == null) {
                  track = createClickTrack(1200.0);
                  this.clickTrack = track;
               }
               if (track == null) {
                  this.clickFailed = true;
                  this.enabled = false;
                  return;
               }
               // stop followed by reloadStaticData rewinds the static buffer, so each press
               // replays the tone from its start.
               track.stop();
               track.reloadStaticData();
               track.play();
            } catch (Throwable error) {
               Log.w("DeckHaptics", "click sound disabled", error);
               this.clickFailed = true;
               this.enabled = false;
            }
         }
      }
   }

   public final void handleEvent(String kind, String phase, Boolean flag) {
      // Throws NullPointerException if kind is null.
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

      this.play(pattern(kind, phase, flag, this.strength));
      // The click sound plays only in the press phase. It is skipped for kind "none" or when the
      // click sound name is "none".
      if (phase.equals("down") && !kind.equals("none") && this.enabled && !this.clickSoundName.equals("none")) {
         this.playClick(this.clickSoundName);
      }
   }

   /** A base intensity for the layout's haptic strength ("light", "medium", "strong"), in 0..1. */
   public static float scaleIntensity(float base, String strength) {
      float factor;
      switch (strength) {
         case "light":
            factor = 0.6F;
            break;
         case "strong":
            factor = 1.25F;
            break;
         default:
            factor = 1.0F;
            break;
      }
      // Example: base 0.9 with "strong" gives 1.125, clamped to 1; base 0.7 with "light" gives
      // 0.42.
      return RangesKt.coerceIn(base * factor, 0.0F, 1.0F);
   }

   /**
    * The vibration of a key's haptic kind (DeckProtocol.HAPTICS) in one press phase. active tells
    * whether the key is on when pressed (null when unknown): a toggle that is on gets a soft tick,
    * one that is off a firm double tick. Only hold keys vibrate on release.
    */
   public static List<HapticEvent> pattern(String kind, String phase, Boolean active, String strength) {
      // A null active counts as off, so a toggle in an unknown state gets the double tick.
      boolean on = active != null && active;
      // Any phase other than "down" is treated as a release.
      if (!phase.equals("down")) {
         return kind.equals("hold")
               ? Collections.singletonList(new HapticEvent(scaleIntensity(0.3F, strength), 0.7F, 0L, 0L))
               : Collections.emptyList();
      }
      switch (kind) {
         case "click":
            return Collections.singletonList(new HapticEvent(scaleIntensity(0.7F, strength), 0.9F, 0L, 0L));
         case "toggle":
            return on
                  ? Collections.singletonList(new HapticEvent(scaleIntensity(0.5F, strength), 0.5F, 0L, 0L))
                  : Arrays.asList(new HapticEvent(scaleIntensity(0.6F, strength), 0.9F, 0L, 0L),
                        new HapticEvent(scaleIntensity(0.9F, strength), 0.9F, 60L, 0L));
         case "page":
            return Arrays.asList(new HapticEvent(scaleIntensity(0.5F, strength), 0.6F, 0L, 0L),
                  new HapticEvent(scaleIntensity(0.5F, strength), 0.6F, 70L, 0L));
         case "hold":
            return Collections.singletonList(new HapticEvent(scaleIntensity(0.6F, strength), 0.4F, 0L, 40L));
         case "soft":
            return Collections.singletonList(new HapticEvent(scaleIntensity(0.35F, strength), 0.3F, 0L, 0L));
         // Unknown kinds, including "none", produce no vibration.
         default:
            return Collections.emptyList();
      }
   }
}
