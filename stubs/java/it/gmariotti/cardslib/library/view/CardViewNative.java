// Stand-in for the card library's card view: shows a card's header and then one row per child of
// the card, each row's tap going to that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    /**
     * Each call removes and reinflates every row. Unlike the library's card view, it draws no
     * shadow, thumbnail or expand area, only the header and the rows.
     */
    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.getCardHeader().getLayoutRes(), this, false);
        card.getCardHeader().a(header);
        addView(header);
        for (final a_2.c_2 child : card.getChildren()) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            if (child.getOnItemClickListener() != null) {
                row.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        child.getOnItemClickListener().a(child);
                    }
                });
            }
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
