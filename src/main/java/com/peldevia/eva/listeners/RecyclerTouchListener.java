/*
 * Turns raw touches on a RecyclerView into row clicks. Each event passed to onInterceptTouchEvent
 * is fed to a GestureDetector. When that detector reports a completed single tap over a row, the
 * row and its adapter position go to the click listener.
 */
package com.peldevia.eva.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.eva.activities.MainActivity;

/**
 * Reports a single tap on a row of the RecyclerView as clickListener.onClick(row, adapter
 * position). Touches are never consumed, so the list still scrolls.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final MainActivity.ClickListener clickListener;

    public RecyclerTouchListener(Context context, MainActivity.ClickListener clickListener) {
        this.clickListener = clickListener;
        // Only onSingleTapUp returns true, so the detector's onTouchEvent is true only on the up
        // event that ends a tap; scrolls and flings fire no click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) while the adapter is
            // changing, and it is passed on unchanged.
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
