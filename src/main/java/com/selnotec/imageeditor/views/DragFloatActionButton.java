/*
 * Image view that can be dragged inside its parent and acts as a click only when the finger stayed
 * within touch slop. The down event records the raw screen position and the view's starting
 * position. Moves then offset the start by the raw delta, clamped to the parent's bounds. The up
 * event clicks only if no drag began.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating button that can be dragged around inside its parent; it clicks only when the touch
 * was not a drag.
 */
public class DragFloatActionButton extends AppCompatImageView {

    /**
     * Screen coordinates from the down event; raw values are used because view-local coordinates
     * shift while the view itself moves.
     */
    private float downRawX, downRawY;
    private float startX, startY;
    /**
     * Becomes true once movement exceeds touch slop and stays true until the next down event.
     */
    private boolean dragging;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                // Touch slop is the system distance a finger may wander and still count as a tap;
                // the first move beyond it switches to dragging and clears the pressed state.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // The new position is clamped to the range from 0 to parent width minus view
                    // width. If the parent is narrower than the button, the upper bound is
                    // negative and max pins the button at 0.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // An up event after a drag does not click.
                if (!dragging) {
                    performClick();
                }
                return true;
            // A cancelled gesture only clears the pressed state and never clicks.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        // Only other action types, such as extra pointers, reach the superclass.
        return super.onTouchEvent(event);
    }
}
