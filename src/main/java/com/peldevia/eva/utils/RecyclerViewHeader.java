package com.peldevia.eva.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A header laid over the top of a RecyclerView (a sibling in the same parent). attachTo gives the
 * list's first row a top offset of the header's height and moves the header with that row, hiding
 * it once the row has scrolled away.
 */
public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachTo(final RecyclerView recycler) {
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (isInFirstRow(parent, parent.getChildAdapterPosition(view))) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                followFirstRow(recyclerView);
            }
        });
        // The offset above depends on the header's height, so the rows are laid out again
        // whenever that height changes (it is 0 until the header's first layout).
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom - top != oldBottom - oldTop) {
                recycler.invalidateItemDecorations();
            }
        });
    }

    private static boolean isInFirstRow(RecyclerView parent, int position) {
        if (position < 0) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            return grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount()) == 0;
        }
        return position == 0;
    }

    /**
     * Puts the header's top at the first row's decorated top, so it sits in the gap the offset
     * leaves; hidden (not gone, to keep its height) while the first row is off screen.
     */
    private void followFirstRow(RecyclerView recycler) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        View first = layoutManager.findViewByPosition(0);
        if (first == null) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            setTranslationY(recycler.getTop() + layoutManager.getDecoratedTop(first) - getTop());
        }
    }
}
