/*
 * Interprets touches on a view as move, rotate and scale gestures and reports them to a subclass.
 * With one finger, each move reports the raw screen offset since the previous event. Once a second
 * finger lands, moves instead report the rotation in degrees since that finger landed and the
 * scale change since the previous move. The first finger down calls onViewChanging(true); lifting
 * any finger, or a cancel, ends the whole gesture and calls onViewChanging(false).
 */
package com.galveto.birthdaycalendar.utils.ui;

import android.view.MotionEvent;
import android.view.View;

abstract public class MyTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;
    private static final float angleFactor = 1f;
    private float firstX;
    private float firstY;
    private int pointerID1 = INVALID_POINTER_ID;
    private int pointerID2 = INVALID_POINTER_ID;
    private float initialAngle = 500;
    private float initialDistance = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates, cut to whole pixels; only the one-finger drag uses them.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = event.getActionIndex();

                final int pointerId = event.getPointerId(pointerIndex);
                pointerID1 = pointerId;

                firstX = x;
                firstY = y;

                onViewChanging(true);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // After a lift ended the gesture there is no first finger to measure from, so a
                // new finger waits, like the remaining one, for a new ACTION_DOWN.
                if (pointerID1 == INVALID_POINTER_ID)
                    break;
                final int pointerIndex = event.getActionIndex();

                final int pointerId = event.getPointerId(pointerIndex);
                pointerID2 = pointerId;

                // The two-finger baselines use view-local coordinates from getX and getY, not raw
                // screen values. firstX and firstY are reused here, but a one-finger drag only
                // resumes after a lift resets the state and a new ACTION_DOWN sets them again.
                firstX = event.getX(event.findPointerIndex(pointerID1));
                firstY = event.getY(event.findPointerIndex(pointerID1));

                float secondX = event.getX(event.findPointerIndex(pointerID2));
                float secondY = event.getY(event.findPointerIndex(pointerID2));

                // This angle of the line between the fingers is stored once per two-finger
                // gesture, so every later rotation is measured against this starting pose.
                initialAngle = (float) Math.atan2(firstY - secondY, firstX - secondX);
                initialDistance = distanceBetweenPoints(firstX, firstY, secondX, secondY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pointerID1 != INVALID_POINTER_ID) {
                    if (pointerID2 != INVALID_POINTER_ID) {
                        final float x1 = event.getX(event.findPointerIndex(pointerID1));
                        final float y1 = event.getY(event.findPointerIndex(pointerID1));
                        final float x2 = event.getX(event.findPointerIndex(pointerID2));
                        final float y2 = event.getY(event.findPointerIndex(pointerID2));

                        onViewRotate(angleBetweenLines(x1, y1, x2, y2));

                        float distance = distanceBetweenPoints(x1, y1, x2, y2);
                        // Scale is incremental: it is the ratio to the previous distance, which is
                        // then replaced. For example, 100 to 120 px reports 1.2, and a further
                        // move to 132 px reports 1.1.
                        onViewScale(distance / initialDistance);
                        initialDistance = distance;
                    } else {
                        // Reports the pixel offset since the last event, for example +10 when x
                        // goes from 300 to 310, then moves the reference point to the current
                        // position.
                        onViewMove(x - firstX, y - firstY);
                        firstX = x;
                        firstY = y;
                    }
                }
                break;
            }
            // Lifting any single finger ends the whole gesture, even a two-finger one, so the
            // finger still down is ignored until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pointerID1 = INVALID_POINTER_ID;
                pointerID2 = INVALID_POINTER_ID;
                onViewChanging(false);
                break;
            }
        }
        return true;
    }

    private float angleBetweenLines(float fX, float fY, float sX, float sY) {
        float angle = (float) Math.atan2(fY - sY, fX - sX);

        // The baseline angle is subtracted and the result converted, giving a total rotation
        // between -360 and 360 degrees. For example, a baseline of 0 rad and a current angle of
        // π/2 gives 90. The % 360 keeps the sign, and an angleFactor of 1 leaves the value
        // unchanged.
        return ((float) Math.toDegrees((angle - initialAngle)) % 360) * angleFactor;
    }

    /**
     * Find distance between two points
     *
     * @param x1 x coordinate of first point
     * @param y1 y coordinate of first point
     * @param x2 x coordinate of second point
     * @param y2 y coordinate of second point
     * @return return the distance between the two given points
     */
    private float distanceBetweenPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public abstract void onViewRotate(float angle);

    public abstract void onViewMove(float x, float y);

    public abstract void onViewScale(float factor);

    public abstract void onViewChanging(boolean changing);
}
