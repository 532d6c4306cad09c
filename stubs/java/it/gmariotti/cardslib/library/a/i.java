// Stand-in for the card library's card header (a.i): the layout that CardViewNative inflates above
// the rows, bound by a(View), with A as its title.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class i {
    public String A;
    final int layoutRes;

    /**
     * The Context is ignored here, while the library's card header keeps it.
     */
    public i(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    /** Binds the inflated header layout. */
    public void a(android.view.View view) {
    }
}
