/*
 * Lets the user pick a square part of a picture and returns it as PNG bytes. onCreate decodes the
 * picture from the intent's Uri with loadBitmap, subsampled by powers of two, and hands it to
 * CropView. CropView lays the picture out in view pixels and keeps a square frame inside it while
 * the user drags, resizes or pinches. On done, onCrop asks the view for the matching part of the
 * full bitmap, scales it down to 200 pixels when larger and sets it as the result. The result is
 * preset to cancelled, so leaving any other way returns that.
 */
package com.galveto.birthdaycalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Crops the picture whose Uri comes as the intent's data to a square. The user moves the square
 * frame by dragging it and resizes it with the corner handle or by pinching. Returns RESULT_OK
 * with the "data" extra holding the cropped picture as PNG bytes, at most 200x200, or
 * RESULT_CANCELED on cancel or back.
 */
public class CropActivity extends AppCompatActivity {
    /**
     * Larger pictures are decoded subsampled, so a camera photo does not fill the memory.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Side in pixels of the returned square; smaller crops are returned at their own size, not
     * enlarged.
     */
    private static final int OUTPUT_SIZE = 200;
    /**
     * Assigned only once a picture has loaded; the done button that leads to onCrop is wired after
     * it is set.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setupActionBar();
        setTitle(R.string.crop_title);
        // Back, home and cancel all leave with this result.
        setResult(RESULT_CANCELED);

        // A missing or undecodable picture ends the screen at once, with the cancelled result
        // already set.
        Bitmap bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            Toast.makeText(this, R.string.unable_to_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView = (CropView) findViewById(R.id.crop_view);
        // If the view has no size yet, setImageBitmap leaves imageRect empty and onSizeChanged
        // lays the picture out later.
        cropView.setImageBitmap(bitmap);

        findViewById(R.id.crop_cancel).setOnClickListener(view -> finish());
        findViewById(R.id.crop_done).setOnClickListener(view -> onCrop());
    }

    private void onCrop() {
        Bitmap cropped = cropView.getCroppedBitmap();
        // The crop is square, so checking the width is enough; e.g. a 512x512 crop becomes 200x200
        // with filtering, while a 150x150 one stays as it is.
        if (cropped.getWidth() > OUTPUT_SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect here.
        cropped.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Intent data = new Intent();
        data.putExtra("data", baos.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns null for a null Uri or a stream that cannot be opened or decoded.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes the first one.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longer side fits; e.g. for a 4000x3000 photo, 4000/1 =
            // 4000 is too big, 4000/2 = 2000 fits, so sample is 2 and the decode is about
            // 2000x1500.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // Fresh options, because the old ones still have inJustDecodeBounds set and would
            // again return no pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a picture, which onCreate treats as a
            // failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any error, e.g. a missing file or a denied permission, also gives null.
            return null;
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back, which leaves with the preset cancelled result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the picture fitted in the view with a square frame over it; outside the frame the
     * picture is dimmed. The frame always stays inside the picture.
     */
    public static class CropView extends View {
        /**
         * Touch mode chosen at ACTION_DOWN: NONE ignores moves, MOVE drags the whole frame, RESIZE
         * drags its bottom-right corner.
         */
        private static final int NONE = 0, MOVE = 1, RESIZE = 2;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Where the bitmap is drawn, in view pixels; it stays empty until both a bitmap and a view
         * size are known, and frame uses the same coordinates.
         */
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private final float handleRadius;
        private final float minSize;
        private Bitmap bitmap;
        private int mode = NONE;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            // Handle radius and minimum frame side are in dp, so they keep their physical size on
            // any screen; e.g. at density 3 they are 36 and 144 pixels.
            handleRadius = 12 * density;
            minSize = 48 * density;
            // Black at alpha 0x99, about 60% opacity.
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            handlePaint.setColor(Color.WHITE);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the frame's centre: e.g. a 300-pixel frame with factor 1.1
                    // becomes 330, with its left and top shifted back by 15 each; setFrame then
                    // clamps size and position.
                    float size = frame.width() * detector.getScaleFactor();
                    setFrame(frame.centerX() - size / 2, frame.centerY() - size / 2, size);
                    return true;
                }
            });
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            layoutImage();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each size change, e.g. a rotation, lays the picture out again and resets the frame
            // to its centred default.
            layoutImage();
        }

        /**
         * Fits the picture in the view, keeping its aspect ratio, and centres a frame of 80% of
         * its shorter side.
         */
        private void layoutImage() {
            // The empty imageRect sends onDraw, onTouchEvent and getCroppedBitmap down their
            // fallback paths.
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                imageRect.setEmpty();
                return;
            }
            // Leaves one handle radius of room on each side, so the corner handle of a frame at
            // the picture's edge is still drawn inside the view and can be touched.
            float space = 2 * handleRadius;
            // E.g. a 1000x600 view, a 4000x3000 picture and radius 36: scale = min(928/4000,
            // 528/3000) = min(0.232, 0.176) = 0.176, giving a centred 704x528 picture and a
            // 422.4-pixel frame.
            float scale = Math.min((getWidth() - space) / bitmap.getWidth(), (getHeight() - space) / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            float size = Math.min(w, h) * 0.8f;
            setFrame(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2, size);
        }

        /**
         * Sets the frame, its size held between the minimum and the picture's shorter side and its
         * position moved back inside the picture.
         */
        private void setFrame(float left, float top, float size) {
            float max = Math.min(imageRect.width(), imageRect.height());
            // The lower bound is itself capped by max, so a picture shown smaller than minSize
            // gets a frame of its whole shorter side; e.g. max 100 and minSize 144 give size 100.
            size = Math.max(Math.min(size, max), Math.min(minSize, max));
            // Clamps left into [imageRect.left, imageRect.right - size]; since size is at most the
            // picture's width, the frame ends up inside it.
            left = Math.max(imageRect.left, Math.min(left, imageRect.right - size));
            top = Math.max(imageRect.top, Math.min(top, imageRect.bottom - size));
            frame.set(left, top, left + size, top + size);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null || imageRect.isEmpty()) {
                return;
            }
            // The four dim rectangles cover imageRect outside the frame: full-width bands above
            // and below it, and side pieces at the frame's height, so no area is dimmed twice.
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
            canvas.drawRect(frame, framePaint);
            // The handle sits on the bottom-right corner, the one RESIZE moves.
            canvas.drawCircle(frame.right, frame.bottom, handleRadius, handlePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false before a picture is laid out lets the touch pass on to other views.
            if (bitmap == null || imageRect.isEmpty()) {
                return false;
            }
            // The detector sees every event first, so a pinch is tracked next to the one-finger
            // modes.
            scaleDetector.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The handle is tested before the frame, and its hit area is twice the drawn
                    // radius.
                    if (Math.hypot(x - frame.right, y - frame.bottom) <= 2 * handleRadius) {
                        mode = RESIZE;
                    } else if (frame.contains(x, y)) {
                        mode = MOVE;
                    } else {
                        mode = NONE;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger turns the gesture into a pinch.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MOVE) {
                        // Moves by the change since the last event; setFrame clamps at the
                        // picture's edges, so the finger can run ahead of a frame that has
                        // stopped.
                        setFrame(frame.left + x - lastX, frame.top + y - lastY, frame.width());
                    } else if (mode == RESIZE) {
                        // The top-left corner stays fixed and the larger of the finger's two
                        // offsets becomes the side, keeping the frame square; e.g. offsets 120 and
                        // 90 give 120.
                        setFrame(frame.left, frame.top, Math.max(x - frame.left, y - frame.top));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = NONE;
                    break;
            }
            // Stored after every event, including DOWN, so the first MOVE change is measured from
            // the touch-down point.
            lastX = x;
            lastY = y;
            return true;
        }

        /**
         * The part of the picture under the frame. Before the view is laid out, the centred
         * square of the picture.
         */
        public Bitmap getCroppedBitmap() {
            int size, left, top;
            if (imageRect.isEmpty()) {
                // Reached only when the view was never laid out; a bitmap must already be set.
                size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                left = (bitmap.getWidth() - size) / 2;
                top = (bitmap.getHeight() - size) / 2;
            } else {
                // View-to-bitmap factor; imageRect keeps the bitmap's aspect, so one factor serves
                // both axes. E.g. 4000 / 704 is about 5.68, so a 422.4-pixel frame covers about
                // 2400 bitmap pixels.
                float scale = bitmap.getWidth() / imageRect.width();
                size = Math.max(1, Math.round(frame.width() * scale));
                // Rounding can overshoot the bitmap, so size and then left and top are clamped to
                // keep the region within the bitmap for createBitmap.
                size = Math.min(size, Math.min(bitmap.getWidth(), bitmap.getHeight()));
                left = Math.max(0, Math.min(Math.round((frame.left - imageRect.left) * scale), bitmap.getWidth() - size));
                top = Math.max(0, Math.min(Math.round((frame.top - imageRect.top) * scale), bitmap.getHeight() - size));
            }
            return Bitmap.createBitmap(bitmap, left, top, size, size);
        }
    }
}
