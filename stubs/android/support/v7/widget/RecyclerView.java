// Stand-in for the support library's RecyclerView: a scrolling column with one row per adapter item (no recycling).
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private a_2 adapter;

    public RecyclerView(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.view = this;
        bindRows();
    }

    public a_2 getAdapter() {
        return adapter;
    }

    /**
     * The row at a height in this view, or -1.
     */
    public int rowAt(float y) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (y + getScrollY() >= row.getTop() && y + getScrollY() < row.getBottom()) return i;
        }
        return -1;
    }

    private void bindRows() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.a(); i++) {
            w holder = adapter.a(rows, 0);
            holder.position = i;
            adapter.a(holder, i);
            rows.addView(holder.itemView);
        }
    }

    public abstract static class a_2 {
        RecyclerView view;

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public abstract int a();

        public long b(int position) {
            return -1;
        }

        /** An item was inserted at the position. */
        public final void c(int position) {
            if (view != null) view.bindRows();
        }

        /** The item at the position was removed. */
        public final void d(int position) {
            if (view != null) view.bindRows();
        }
    }

    public abstract static class w {
        public final View itemView;
        int position = -1;

        public w(View itemView) {
            this.itemView = itemView;
        }

        public final int d() {
            return position;
        }
    }
}
