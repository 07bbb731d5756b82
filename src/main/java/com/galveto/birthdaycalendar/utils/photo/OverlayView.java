/*
 * Adds an editing frame over a chosen child view of a RelativeLayout. The frame is inflated once,
 * stays hidden until attachToView, and then wraps the child's scaled bounds with one button size
 * of space on each side. Dragging the inner overlay moves both the frame and the child by shifting
 * layout margins. The top-right handle rotates and the bottom-right handle scales around
 * overlayCenter, which their touch-down handlers recompute in screen coordinates. The top-left
 * handle hides the frame, and the bottom-left handle also removes the child. Each gesture changes
 * selectedView, so a view must be attached first.
 */
package com.galveto.birthdaycalendar.utils.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.ui.CustomTouchListener;
import com.galveto.birthdaycalendar.utils.ui.MyTouchListener;

public class OverlayView {
    /**
     * Inner view sized to the child's scaled size; the handles sit outside it within frameLayout.
     */
    private final View overlay;
    private final FrameLayout frameLayout;
    private final RelativeLayout.LayoutParams frameLayoutParams;

    private View selectedView;
    /**
     * Handle size in pixels; the frame reaches this far past the child on every side.
     */
    private final float overlayButtonSize;
    /**
     * Multiplier on the handle's swept angle; at 1 the child turns exactly as far as the finger
     * sweeps around the center.
     */
    private final float angleFactor = 1;
    /**
     * Screen x and y of the point both handles rotate and scale around, shared between them.
     */
    private final int[] overlayCenter = new int[2];
    /**
     * Read once at construction and used only by scale to set the right and bottom margins.
     */
    private final int rootWidth, rootHeight;
    /**
     * While this is false, move returns without changing anything.
     */
    private boolean canMove = true;



    public OverlayView(Context context, RelativeLayout relativeLayout) {
        rootHeight = relativeLayout.getHeight();
        rootWidth = relativeLayout.getWidth();

        overlayButtonSize = context.getResources().getDimensionPixelSize(R.dimen.overlay_button);

        // Inflating without attaching lets the parent generate RelativeLayout.LayoutParams, which
        // the next cast depends on; the frame is then added explicitly.
        frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.test, relativeLayout, false);

        frameLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();

        overlay = frameLayout.findViewById(R.id.overlay);

        relativeLayout.addView(frameLayout);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the frame measures to its content.
        frameLayout.measure(0,0);            // Important: to initialize the size of view

        frameLayout.setVisibility(View.GONE);

        ImageView topRight = frameLayout.findViewById(R.id.topRight);
        ImageView bottomRight = frameLayout.findViewById(R.id.bottomRight);
        ImageView topLeft = frameLayout.findViewById(R.id.topLeft);
        ImageView bottomLeft = frameLayout.findViewById(R.id.bottomLeft);

        // Overlay gestures go straight to rotate, move and scale; onViewChanging is ignored.
        overlay.setOnTouchListener(new MyTouchListener() {
            @Override
            public void onViewRotate(float angle) {
                rotate(angle);
            }

            @Override
            public void onViewMove(float x, float y) {
                // Deltas are truncated to whole pixels, so a move of under one pixel per callback
                // is dropped.
                move((int)x,(int)y);
            }

            @Override
            public void onViewScale(float factor) {
                scale(factor);
            }

            @Override
            public void onViewChanging(boolean changing) {

            }
        });

        topRight.setOnTouchListener(new CustomTouchListener() {
            @Override
            public void updateView(View view, float prevX, float prevY, float currX, float currY) {
                // Each atan2 gives the direction from the finger to the center; the change, in
                // degrees, is the swept angle. Example: with the center at (100,100), moving from
                // (100,200) to (0,200) goes from -90° to -45°, a +45° turn.
                float angle1 = (float) Math.atan2(overlayCenter[1] - prevY, overlayCenter[0] - prevX);
                float angle2 = (float) Math.atan2(overlayCenter[1] - currY, overlayCenter[0] - currX);
                float rotate = (float) Math.toDegrees(angle2 - angle1)*angleFactor;

                rotate(rotate);
            }

            @Override
            public void onViewTouch(float x, float y) {
                // Refreshed on each touch down, since the frame may have moved or rotated. The frame
                // turns about its middle, the overlay's middle, so it is read in the unturned card.
                relativeLayout.getLocationOnScreen(overlayCenter);
                // Adds the frame's offset inside the layout and half its size to the layout's
                // screen position.
                overlayCenter[0] = overlayCenter[0]+(int)frameLayout.getX()+frameLayout.getWidth()/2;
                overlayCenter[1] = overlayCenter[1]+(int)frameLayout.getY()+frameLayout.getHeight()/2;
            }
        });

        bottomRight.setOnTouchListener(new CustomTouchListener() {
            @Override
            public void updateView(View view, float prevX, float prevY, float currX, float currY) {
                // Example: with the center at (100,100), moving from (130,140), 50 away, to
                // (160,180), 100 away, gives a factor of 2. A start distance of zero yields an
                // infinite or NaN factor, which scale rejects.
                float distance1 = (float) Math.sqrt(Math.pow(prevX - overlayCenter[0],2)+Math.pow(overlayCenter[1]-prevY,2));
                float distance2 = (float) Math.sqrt(Math.pow(currX - overlayCenter[0],2)+Math.pow(overlayCenter[1]-currY,2));
                float scale = distance2/distance1;

                scale(scale);
            }
            @Override
            public void onViewTouch(float x, float y) {
                // Refreshed on each touch down in the same way as the rotate handle, so scaling
                // follows the frame's latest position.
                relativeLayout.getLocationOnScreen(overlayCenter);
                overlayCenter[0] = overlayCenter[0]+(int)frameLayout.getX()+frameLayout.getWidth()/2;
                overlayCenter[1] = overlayCenter[1]+(int)frameLayout.getY()+frameLayout.getHeight()/2;
            }
        });

        // Only hides the frame; the child keeps its position, rotation and scale.
        topLeft.setOnClickListener(view -> deAttachView());
        bottomLeft.setOnClickListener(view -> {
            // The child is removed before deAttachView clears the reference to it.
            relativeLayout.removeView(selectedView);
            deAttachView();
        });
    }

    /**
     * Expects a laid-out child of the same RelativeLayout. Example: a 200x100 child at scale 0.5
     * with 40-pixel buttons gives a 100x50 overlay, margins of 50 and 25, and a 180x130 frame
     * placed at the child's x+10 and y-15.
     */
    public void attachToView(View view){
        selectedView = view;
        frameLayout.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.height = (int)(selectedView.getHeight()*selectedView.getScaleY());
        params.width = (int)(selectedView.getWidth()*selectedView.getScaleX());
        overlay.setLayoutParams(params);

        int marginX = (int)((selectedView.getWidth() - selectedView.getWidth()*selectedView.getScaleX())/2f);
        int marginY = (int) ((selectedView.getHeight() - selectedView.getHeight() * selectedView.getScaleY()) / 2f);

        // With the pivot at the child's center, a shrunk child's visible edge sits marginX inside
        // its unscaled edge, so the frame starts one button size before that edge.
        frameLayout.setX(selectedView.getX()-overlayButtonSize+marginX);
        frameLayout.setY(selectedView.getY()-overlayButtonSize+marginY);

        int width = (int) (selectedView.getWidth()*selectedView.getScaleX() + 2 * overlayButtonSize);
        frameLayoutParams.width = width;
        int height = (int) (selectedView.getHeight() *selectedView.getScaleY() + 2 * overlayButtonSize);
        frameLayoutParams.height = height;

        frameLayout.setRotation(selectedView.getRotation());

        // Initial center from the overlay's current screen position plus half its size; the
        // handles recompute it on touch down.
        overlay.getLocationOnScreen(overlayCenter);
        overlayCenter[0] = overlayCenter[0]+overlay.getWidth()/2;
        overlayCenter[1] = overlayCenter[1]+overlay.getHeight()/2;
    }

    /**
     * The child keeps its changes; only the selection and the frame's visibility change.
     */
    public void deAttachView(){
        selectedView = null;
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Adding a delta to the left and top margins and subtracting it from the right and bottom
     * margins shifts the view without changing the space the margins leave. The child gets the
     * same shift so both stay aligned.
     */
    private void move(int x, int y){
        if (!canMove)
            return;

        frameLayoutParams.leftMargin+=x;
        frameLayoutParams.topMargin+=y;
        frameLayoutParams.rightMargin-=x;
        frameLayoutParams.bottomMargin-=y;

        frameLayout.setLayoutParams(frameLayoutParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();
        params.leftMargin+=x;
        params.topMargin+=y;
        params.rightMargin-=x;
        params.bottomMargin-=y;
        selectedView.setLayoutParams(params);
    }

    /**
     * The frame's angle is the base, and after each call the frame and the child share the same
     * absolute rotation.
     */
    private void rotate(float rotate){
        float newRotation = frameLayout.getRotation() + rotate;
        frameLayout.setRotation(newRotation);
        selectedView.setRotation(newRotation);
    }

    /**
     * Scaling is uniform and relative to the current X scale, and the result must lie strictly
     * between 0.5 and 5. Example: a scale of 1.0 with factor 6 gives 6 and is ignored, and exactly
     * 0.5 is also ignored.
     */
    private void scale(float scale){
        float newScale = selectedView.getScaleX()*scale;
        if (!(newScale > 0.5 && newScale < 5)) return;

        selectedView.setScaleX(newScale);
        selectedView.setScaleY(newScale);

        // getWidth and getHeight return the unscaled size. Halving the size difference gives how
        // far the visible edge moves; the result is negative when enlarging. Example: a 200-wide
        // child at scale 2 is 400 wide, with marginX -100.
        int newHeight = (int)(selectedView.getHeight()*newScale);
        int newWidth = (int)(selectedView.getWidth()*newScale);

        int marginX = (selectedView.getWidth() - newWidth)/2;
        int marginY = (selectedView.getHeight() - newHeight)/2;

        float newX = selectedView.getX() - overlayButtonSize + marginX;
        float newY = selectedView.getY() - overlayButtonSize + marginY;
        
        int frameWidth = (int)(newWidth+2* overlayButtonSize);
        int frameHeight = (int)(newHeight+2* overlayButtonSize);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.height = newHeight;
        params.width = newWidth;
        overlay.setLayoutParams(params);

        frameLayoutParams.width = frameWidth;
        frameLayoutParams.height = frameHeight;
        frameLayoutParams.leftMargin = (int)newX;
        frameLayoutParams.topMargin = (int)newY;
        // Computed from the root size captured at construction, so the margins plus the frame size
        // add up to that root size.
        frameLayoutParams.rightMargin = (int) (rootWidth -frameWidth - newX);
        frameLayoutParams.bottomMargin = (int) (rootHeight -frameHeight - newY);

        // The margins now place the frame, so no offset from an earlier attach may stay on top.
        frameLayout.setTranslationX(0);
        frameLayout.setTranslationY(0);

        // Applies the new size and margins; the overlay's params were set above.
        frameLayout.setLayoutParams(frameLayoutParams);
    }
}
