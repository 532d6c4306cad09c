// Stand-in for the card library's card with a list of rows (prototypes.a_2): w() builds the header
// (a()), calls b() and takes the rows from c(); CardViewNative shows one d() layout per row, bound
// by a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i cardHeader;
    private List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        cardHeader = a();
        b();
        children = c();
    }

    public i getCardHeader() {
        return cardHeader;
    }

    public List<c_2> getChildren() {
        return children;
    }

    /** Whether the card shows a progress bar of its own while its rows load; this one has none. */
    protected void a(boolean useProgressBar) {
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 child, View view);

    public abstract int d();

    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Called with the row that was tapped. */
    public interface d_2 {
        void a(c_2 child);
    }

    /** A row that belongs to a card and may have a tap listener. */
    public static class a_3 implements c_2 {
        private d_2 onItemClickListener;

        /**
         * The parent card is ignored here, while the library's list row keeps it.
         */
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            onItemClickListener = listener;
        }

        public d_2 getOnItemClickListener() {
            return onItemClickListener;
        }
    }
}
