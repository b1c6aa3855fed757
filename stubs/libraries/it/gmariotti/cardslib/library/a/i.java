/*
 * Stand-in for the card library's card header, written for this app from its callers: the title
 * in A, and a layout that a(View) fills once inflated.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    public String A;
    private final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }

    public View show(ViewGroup cardView) {
        View view = LayoutInflater.from(cardView.getContext()).inflate(layout, cardView, false);
        a(view);
        return view;
    }
}
