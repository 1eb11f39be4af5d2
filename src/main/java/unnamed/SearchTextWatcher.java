/*
 * Keeps a SearchView in step with its query text. Only onTextChanged does work, and it reads the
 * text from the view's field p rather than from its charSequence argument.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

public final class SearchTextWatcher implements TextWatcher {
    public final SearchView searchView;

    public SearchTextWatcher(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        SearchView searchView = this.searchView;
        Editable text = searchView.p.getText();
        // The text is stored in V, and u is called with true when the text is non-empty.
        searchView.V = text;
        boolean empty = TextUtils.isEmpty(text);
        searchView.u(!empty);
        boolean z = searchView.U;
        // 8 and 0 are GONE and VISIBLE. w is shown, and u hidden, only when U is true, N is false
        // and the text is empty.
        int visibility = 8;
        if (z && !searchView.N && empty) {
            searchView.u.setVisibility(8);
            visibility = 0;
        }
        searchView.w.setVisibility(visibility);
        searchView.q();
        searchView.t();
        charSequence.toString();
    }
}
