// Stand-in for a swipe-to-delete list library (shrunk name com.a.a.a): a list fragment whose rows are deleted by a sideways swipe.
package com.a.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a_2 extends Fragment {
    /** The list. */
    protected RecyclerView a;
    /** Shown instead of the list when it is empty. */
    protected View b;
    private a_3 callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        a = new RecyclerView(getActivity()) {
            private float downX, downY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = e.getX();
                    downY = e.getY();
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dx = Math.abs(e.getX() - downX);
                    View under = findChildViewUnder(downX, downY);
                    int row = under == null ? -1 : getChildAdapterPosition(under);
                    if (dx > getWidth() / 3f && dx > 2 * Math.abs(e.getY() - downY) && row >= 0 && callback != null) {
                        e.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(e);
                        callback.a_(row);
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
            }
        };
        a.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView empty = new TextView(getActivity());
        empty.setText("No notes yet");
        empty.setGravity(Gravity.CENTER);
        b = empty;
        root.addView(a);
        root.addView(b);
        return root;
    }

    public void a(a_3 callback) {
        this.callback = callback;
    }

    public interface a_3 {
        /** The row at the position was swiped away. */
        void a_(int position);
    }
}
