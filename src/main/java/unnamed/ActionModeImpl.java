/*
 * Implements an action mode on an ActionBarContextView: title, subtitle, custom view and the
 * title-optional flag go to the view, while menu preparation, item clicks and destruction go to
 * the callback.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionModeBase implements ActionModeApi {
    public Context context;
    public ActionBarContextView contextView;
    public ActionModeCallback callback;
    /**
     * Held weakly so the mode does not keep a custom view alive; getCustomView returns null when
     * none was set or the view was collected.
     */
    public WeakReference customViewRef;
    public boolean mFinished;
    public d60 menu;

    @Override
    public final void finish() {
        // Repeated finish calls return early, so onDestroyActionMode runs at most once.
        if (this.mFinished) return;
        this.mFinished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final d60 getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater is built on every call, from the context view's context rather than the
        // context field.
        return new wn0(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        // Runs the callback's prepare step again with the same menu object.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.s;
    }

    @Override
    public final boolean onMenuItemSelected(d60 menuBuilder, MenuItem menuItem) {
        // Item clicks skip the callback itself and go to its delegate, which must be an
        // ActionModeHandler or the cast fails.
        ActionModeHandler callback = (ActionModeHandler) this.callback.delegate;
        return callback.handleActionItem(this, menuItem);
    }

    @Override
    public final void onMenuChanged(d60 menuBuilder) {
        // After a menu change the menu is prepared again, then open popups are dismissed if the
        // context view has a presenter.
        invalidate();
        PopupPresenter presenter = contextView.d;
        if (presenter != null) presenter.dismissPopups();
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final void setSubtitleRes(int i) {
        setSubtitle(context.getString(i));
    }

    @Override
    public final void setTitleRes(int i) {
        setTitle(context.getString(i));
    }
}
