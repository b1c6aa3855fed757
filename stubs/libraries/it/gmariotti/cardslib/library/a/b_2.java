/*
 * Stand-in for the card library's base card, written for this app from its callers: it keeps the
 * Context that subclasses use as v, and puts its views into a card view.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds this card's views to the card view; a plain card has none. */
    public void show(ViewGroup cardView) {
    }
}
