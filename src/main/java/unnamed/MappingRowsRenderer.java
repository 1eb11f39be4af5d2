/*
 * Rebuilds the key mapping section of one profile from the stored profiles each time it is
 * invoked. It clears rowHost, then adds a title, one card per mapping in the map's iteration
 * order, and a final add card. Each mapping row's menu passes the chosen target to
 * KeyProfileUi.updateMapping along with profileId and renderRows.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.nogms.R;

/**
 * Draws the key rows of the profile edit dialog: one card a mapped key with its modifier (a menu
 * changes or removes it), then an "add a key" card that opens the press-a-key dialog.
 */
public final class MappingRowsRenderer implements Function0<Unit> {
    public final LinearLayout rowHost;
    public final KeyProfileUi ui;
    public final String profileId;
    public final ValueBox renderRows;
    public final ValueBox showList;

    public MappingRowsRenderer(LinearLayout rowHost, KeyProfileUi ui, String profileId, ValueBox renderRows, ValueBox showList) {
        this.rowHost = rowHost;
        this.ui = ui;
        this.profileId = profileId;
        this.renderRows = renderRows;
        this.showList = showList;
    }

    @Override
    public Unit invoke() {
        // Clearing first makes each call a full redraw, so repeated invokes never stack rows; a
        // missing profile leaves the host empty.
        rowHost.removeAllViews();
        KeyProfile profile = ui.loadProfiles().findProfile(profileId);
        // The profile may have been deleted meanwhile.
        if (profile == null) {
            return Unit.INSTANCE;
        }
        Context context = ui.activity;
        rowHost.addView(ui.createSectionTitle(context.getString(R.string.key_mapping_title)));
        // The same string serves as this empty hint and as the first option of each row's menu.
        if (profile.mappings.isEmpty()) {
            rowHost.addView(ui.createHint(context.getString(R.string.key_mapping_none)));
        }
        // keyCode and mapping are fresh per entry, so each row's click lambda keeps its own key
        // and current target.
        for (Map.Entry<Integer, KeyMapping> entry : profile.mappings.entrySet()) {
            int keyCode = entry.getKey();
            KeyMapping mapping = entry.getValue();
            String keyName = ui.keyLabel(keyCode);
            String target = ui.targetLabel(mapping);
            LinearLayout targetRow = ui.createProfileRow(target, keyName + ": " + target, false);
            targetRow.setOnClickListener(view -> {
                OptionMenu menu = new OptionMenu(context);
                menu.setHeader(keyName);
                // This option passes null in place of a KeyMapping.
                menu.addOption(context.getString(R.string.key_mapping_none), false, () -> {
                    KeyProfileUi.updateMapping(ui, profileId, renderRows, keyCode, null);
                    return Unit.INSTANCE;
                });
                for (KeyMapping option : KeyMapping.values()) {
                    // The second argument is true only for the target this key is mapped to now.
                    menu.addOption(ui.targetLabel(option), option == mapping, () -> {
                        KeyProfileUi.updateMapping(ui, profileId, renderRows, keyCode, option);
                        return Unit.INSTANCE;
                    });
                }
                menu.show(view);
            });
            rowHost.addView(ui.createCard(KeyProfileUi.createLabel(ui, keyName), targetRow));
        }
        TextView addLabel = KeyProfileUi.createLabel(ui, context.getString(R.string.key_mapping_add));
        LinearLayout addCard = ui.createCard(addLabel);
        addCard.setMinimumHeight(ui.dp(48));
        addCard.setClickable(true);
        addCard.setFocusable(true);
        // This listener gets showList along with the profileId and renderRows that the mapping
        // menus use.
        addCard.setOnClickListener(new MultiActionClickListener(ui, showList, profileId, renderRows, (byte) 3));
        rowHost.addView(addCard);
        return Unit.INSTANCE;
    }
}
