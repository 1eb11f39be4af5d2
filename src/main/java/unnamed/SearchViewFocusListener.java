/*
 * Forwards focus changes to the SearchView's query-text focus listener, reporting the SearchView
 * as the source instead of the focused child view; with no listener set, nothing happens.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
   public final SearchView searchView;

   public SearchViewFocusListener(SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public final void onFocusChange(View v, boolean hasFocus) {
      SearchView searchView = this.searchView;
      View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
      if (listener != null) {
         listener.onFocusChange(searchView, hasFocus);
      }

   }
}
