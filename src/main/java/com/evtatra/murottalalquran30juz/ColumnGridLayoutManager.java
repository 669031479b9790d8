package com.evtatra.murottalalquran30juz;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager which adjusts its number of columns to the width of the attached RecyclerView.
 *
 * @see android.support.v7.widget.GridLayoutManager
 * @see android.support.v7.widget.RecyclerView
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Holds a reference to the RecyclerView, in case we need it to determine the number of columns
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    /**
     * Kept in step by the setSpanCount override. It has no initializer, so a value stored during
     * superclass construction is kept.
     */
    protected int spanCount;

    /** The count given to the constructor: each computation starts from it. */
    private final int initialSpanCount;

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context   Current context, will be used to access resources.
     * @param spanCount Initial number of columns.
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initialSpanCount = spanCount;
    }

    /**
     * Computes a span count for the current width of the RecyclerView, trying span counts from
     * currentSpanCount upwards.
     *
     * @param currentSpanCount Smallest span count to consider
     * @return Best estimate for a layout, given the currentSpanCount
     */
    protected final int computeSpanCount(int currentSpanCount) {
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return currentSpanCount;
        }

        // Width is 0 before the first layout. The listener recomputes once the size is known, and
        // until then the count stays as it is.
        if (recyclerView.getWidth() == 0) {
            // Wait for the layout to be complete otherwise we won't be able to calculate a column count
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
            return currentSpanCount;
        }

        Context context = recyclerView.getContext();
        boolean adjust = DisplayUtils.shouldAdjustSpanCount(context);
        int bestSpanCount = currentSpanCount;
        if (adjust) {
            int recyclerWidth = recyclerView.getWidth();
            // Keep the span count whose cell width is closest to the base cell size
            int currentSpread = Integer.MAX_VALUE;
            int testedSpanCount;
            int testedSpread;
            int previousSpread = Integer.MAX_VALUE;
            int minSpreadBound = DisplayUtils.getReferenceWidth(context);
            // The ideal cell width comes from the reference width. Example: reference 1080 at 3
            // spans gives 360. A RecyclerView 1440 wide then gives spreads 120 (3), 0 (4), 72 (5),
            // so the result is 4.
            int baseCellSize = minSpreadBound / currentSpanCount;
            // Tries at most nine counts, from currentSpanCount up to +8. The result is never below
            // currentSpanCount.
            for (int i = 0; i < 9; ++i) {
                testedSpanCount = currentSpanCount + i;
                testedSpread = recyclerWidth / testedSpanCount;
                testedSpread = Math.abs(testedSpread - baseCellSize);
                if (testedSpread < currentSpread) {
                    bestSpanCount = testedSpanCount;
                    currentSpread = testedSpread;
                } else if (testedSpread > previousSpread) {
                    return bestSpanCount;
                }
                previousSpread = testedSpread;
            }
        }
        return bestSpanCount;
    }

    /**
     * Remembers the RecyclerView and computes the span count for it.
     *
     * @param view RecyclerView the GridLayoutManager is attached to
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // A weak reference keeps the manager from holding the view alive. It is cleared again on
        // detach.
        recyclerRef = new WeakReference<RecyclerView>(view);
        // Starts from the initial count, so the columns follow the width both ways.
        setSpanCount(computeSpanCount(initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutListener(RecyclerView view) {
            recyclerView = view;
        }

        /**
         * Callback method to be invoked when the global layout state or the visibility of views
         * within the view tree changes
         */
        @Override
        public final void onGlobalLayout() {
            // Remove the listener immediately so this method is called only once
            RecyclerView view = recyclerView;
            // The listener is removed first so each registration triggers only one recompute.
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
                // Deprecated call for API levels below 16
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // At this point, we now know the width of the view
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanCount(computeSpanCount(initialSpanCount));
        }
    }
}
