package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Path;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import androidx.core.graphics.PathParser;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;

import net.obvolia.anydisplay.ConnectFeatureHeroView;
import net.obvolia.anydisplay.OnboardingActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * A Function0 whose behavior is chosen by kind. The payload is cast to the type that branch expects,
 * so a payload of the wrong type for its kind throws ClassCastException.
 */
public final class DispatchTask
  implements Function0
{
  public final byte kind;
  public final Object payload;

  public DispatchTask(Object payload, byte kind)
  {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final Object invoke()
  {
    byte kind = this.kind;
    Object payload = this.payload;
    switch (kind)
    {
    case 8:
      ((Ref.BooleanRef)payload).element = true;
      return Unit.INSTANCE;
    case 6:
    {
      // The relay's /requests long-poll client (as RelayApiClient.clientProvider builds it).
      OkHttpClient.Builder builder = ((RelayApiClient)payload).getHttpClient().newBuilder();
      builder.callTimeout(90L, TimeUnit.SECONDS);
      return builder.build();
    }
    case 5:
    {
      OnboardingActivity activity = (OnboardingActivity)payload;
      try
      {
        // If no app handles the VIEW intent, a toast is shown instead of the exception escaping.
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/download")));
      }
      catch (ActivityNotFoundException e)
      {
        Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
        Toast.makeText(activity, R.string.no_app_for_link, 0).show();
      }
      return Unit.INSTANCE;
    }
    case 4:
    {
      Iterable entries = ((ConnectFeatureHeroView)payload).deckIconEntries;
      ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
      for (Pair entry : (Iterable<Pair>)entries)
      {
        String pathData = (String)entry.getSecond();
        Path path = new Path();
        PathParser.PathDataNode[] segments = PathParser.createNodesFromPathData(pathData);
        try
        {
          PathParser.PathDataNode.nodesToPath(segments, path);
        }
        catch (RuntimeException e)
        {
          // Only failures in toPath are wrapped; the message carries the path string so the
          // failing entry can be found.
          throw new RuntimeException("Error in parsing ".concat(pathData), e);
        }
        paths.add(path);
      }
      return paths;
    }
    case 3:
      ((BaseActivity)payload).reportFullyDrawn();
      // Unlike the other branches, this returns null rather than Unit.
      return null;
    case 2:
      return ((ArrayList)payload).iterator();
    case 1:
    {
      FrameEncoder recorder = ((RecordingSink)payload).frameSink;
      // The work runs on the recorder's handler thread, not on the caller's thread: a key frame is
      // asked of the encoder.
      recorder.handler.post(recorder::requestKeyFrame);
      return Unit.INSTANCE;
    }
    case 0:
      // The payload holds the dialog of the enclosing function (a captured variable).
      ((Dialog)((Ref.ObjectRef)payload).element).dismiss();
      return Unit.INSTANCE;
    }
    // Other kinds do nothing here: the okhttp kind R8 had merged into this class (10, releasing a
    // call) is in DispatchTask.lib.java, kept out of the build.
    return Unit.INSTANCE;
  }
}
