/*
 * Stand-in for the card library's card with a header and a list of rows, written for this app
 * from its callers. Subclasses give the header (a()), their set-up (b()), the rows (c()), the
 * row layout (d()) and fill each row's view (a(row, view)); w() builds it all.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows = new ArrayList<>();

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** A set-up switch of the library that the callers turn off; this stand-in has nothing it switches. */
    protected void a(boolean on) {
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void show(ViewGroup cardView) {
        if (header != null) {
            cardView.addView(header.show(cardView));
        }
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        for (final c_2 row : rows) {
            View view = a(row, inflater.inflate(d(), cardView, false));
            view.setOnClickListener(clicked -> {
                if (row.getOnClickListener() != null) {
                    row.getOnClickListener().a(row);
                }
            });
            cardView.addView(view);
        }
    }

    /** A row of the card. */
    public interface c_2 {
        d_2 getOnClickListener();
    }

    /** A row made with its card, with a tap listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getOnClickListener() {
            return listener;
        }
    }

    /** Told when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }
}
