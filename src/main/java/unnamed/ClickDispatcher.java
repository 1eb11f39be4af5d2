package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;

/**
 * One click listener that serves many views, choosing its action by kind. Each kind expects its
 * own types in target and argument, and any other pairing fails with ClassCastException. Any kind
 * from 12 upward, and any negative kind, goes to the default key-button branch.
 * That branch and kinds 0, 2, 4, 7, 10 and 11, which nothing in this tree constructs (their types
 * exist nowhere), are kept out in ClickDispatcher.other.java; here any other kind does nothing.
 */
public final class ClickDispatcher
        implements View.OnClickListener {

    public final byte kind;
    public final Object target;
    public final Object argument;

    public ClickDispatcher(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        byte kindSnapshot = this.kind;
        Object argumentSnapshot = this.argument;
        Object targetSnapshot = this.target;
        switch (kindSnapshot) {
            case 1: {
                ((Function1) targetSnapshot).invoke((TextView) argumentSnapshot);
                return;
            }
            case 3: {
                ConnectActivity connectActivity = (ConnectActivity) targetSnapshot;
                MenuEntry selection = (MenuEntry) argumentSnapshot;
                connectActivity.setMenu(selection.mode, true);
                return;
            }
            case 5: {
                Context context = (ConnectActivity) targetSnapshot;
                String href = (String) argumentSnapshot;
                // Dereferences the context so that a null target fails here with
                // NullPointerException.
                context.getClass();
                try {
                    Uri uri = Uri.parse(href);
                    context.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (ActivityNotFoundException error) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", error);
                    Toast.makeText(context, R.string.no_app_for_link, 0).show();
                }
                return;
            }
            case 6: {
                Dialog dialog = (Dialog) targetSnapshot;
                Function0 action = (Function0) argumentSnapshot;
                // The dialog is always dismissed. The action is optional and runs only afterwards.
                dialog.dismiss();
                if (action != null) {
                    action.invoke();
                }
                return;
            }
            case 8: {
                RemoteConnectionsAdapter adapter = (RemoteConnectionsAdapter) targetSnapshot;
                RemoteDevice onClick = (RemoteDevice) argumentSnapshot;
                adapter.predicate.invoke(onClick);
                return;
            }
            case 9: {
                RemoteConnectionsAdapter adapter = (RemoteConnectionsAdapter) targetSnapshot;
                DiscoveredHost onClick = (DiscoveredHost) argumentSnapshot;
                adapter.predicate.invoke(onClick);
                return;
            }
        }
    }
}
