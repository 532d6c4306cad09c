// Stand-in for the card library's card (obfuscated as a.b_2 in the code that calls it): the
// library is served by no registry here.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The card's Context. */
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
