// Stand-in for the support library's SearchView, which needs the support library's theme: it hands on
// to the platform's android.widget.SearchView, whose listener interfaces it shares.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    /**
     * This is the only constructor here. The support SearchView also has the (Context,
     * AttributeSet) constructor that inflating from layout XML needs.
     */
    public SearchView(Context context) {
        super(context);
    }
}
