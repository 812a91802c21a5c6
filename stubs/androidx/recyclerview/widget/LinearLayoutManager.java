package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx's LinearLayoutManager (served only as an AAR); the RecyclerView stand-in
 * always lays its rows out vertically.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
