package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for androidx's RecyclerView (served only as an AAR): a vertical LinearLayout that
 * makes and binds one row per adapter item when the adapter is set.
 */
public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * Creates and binds every row here, at once; RecyclerView does this during layout, through its
     * layout manager, and only for rows in view.
     */
    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {

        public final View itemView;

        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
