package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.nogms.R;

/**
 * Draws the key-mapping screen: for each desktop system the profile it uses (a menu changes it),
 * then every profile (a tap opens its edit dialog), then "new profile". The box holds this
 * renderer, so the rows can redraw the screen after a change.
 */
public final class ProfileListRenderer implements Function0<Unit> {
    public final LinearLayout container;
    public final KeyProfileUi ui;
    public final ValueBox self;

    public ProfileListRenderer(LinearLayout container, KeyProfileUi ui, ValueBox self) {
        this.container = container;
        this.ui = ui;
        this.self = self;
    }

    @Override
    public Unit invoke() {
        container.removeAllViews();
        Context context = ui.activity;
        KeyProfiles profiles = ui.loadProfiles();
        TextView systemsTitle = ui.createSectionTitle(context.getString(R.string.key_profile_os_title));
        // The first title sits flush with the top of the scroll area.
        ((LinearLayout.LayoutParams) systemsTitle.getLayoutParams()).topMargin = 0;
        container.addView(systemsTitle);
        for (String system : new String[]{"windows", "macos", "linux"}) {
            KeyProfile used = profiles.findProfile(profiles.osMap.get(system));
            String value = used != null ? used.name : context.getString(R.string.key_profile_use_none);
            LinearLayout profileRow = ui.createProfileRow(value, ui.osLabel(system) + ": " + value, used == null);
            profileRow.setOnClickListener(new MultiActionClickListener(ui, system, used, self, (byte) 4));
            container.addView(ui.createCard(KeyProfileUi.createLabel(ui, ui.osLabel(system)), profileRow));
        }
        container.addView(ui.createSectionTitle(context.getString(R.string.key_profile_list_title)));
        for (KeyProfile profile : profiles.profiles) {
            LinearLayout card = ui.createCard(KeyProfileUi.createLabel(ui, profile.name));
            card.setMinimumHeight(ui.dp(48));
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(new ConnectMenuClickListener(ui, profile, self, (byte) 3));
            container.addView(card);
        }
        LinearLayout newCard = ui.createCard(KeyProfileUi.createLabel(ui, context.getString(R.string.key_profile_new)));
        newCard.setMinimumHeight(ui.dp(48));
        newCard.setClickable(true);
        newCard.setFocusable(true);
        newCard.setOnClickListener(new NewProfileListener(ui, self));
        container.addView(newCard);
        return Unit.INSTANCE;
    }
}
