/*
 * Turns single-finger drags on a view into callbacks. A first touch reports its screen position
 * through onViewTouch, and each later move hands the subclass the previous and the current raw
 * screen point through updateView. A second finger going down, any extra finger lifting, the last
 * finger lifting or a cancel ends the drag until the next first touch.
 */
package com.galveto.birthdaycalendar.utils.ui;

import android.view.MotionEvent;
import android.view.View;

public abstract class CustomTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;
    private float mLastTouchX;
    private float mLastTouchY;
    private int pointerID1 = INVALID_POINTER_ID;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are relative to the screen, so consecutive points stay comparable even
        // if the view itself is moved between events.
        float x = event.getRawX();
        float y = event.getRawY();

        //Single touch event
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = event.getActionIndex();

                final int pointerId = event.getPointerId(pointerIndex);
                pointerID1 = pointerId;

                mLastTouchX = x;
                mLastTouchY = y;

                onViewTouch(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pointerID1 != INVALID_POINTER_ID) {
                    updateView(view, mLastTouchX, mLastTouchY, x, y);

                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // Any extra finger, going down or up, drops the tracked pointer, so later moves
                // are ignored until a fresh ACTION_DOWN.
                pointerID1 = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pointerID1 = INVALID_POINTER_ID;
                break;
            }
        }
        // The event is always consumed after a redraw is requested, so the view keeps receiving
        // the rest of the gesture.
        view.invalidate();
        return true;
    }

    public abstract void updateView(View view, float oldX, float oldY, float newX, float newY);

    public abstract void onViewTouch(float x, float y);
}
