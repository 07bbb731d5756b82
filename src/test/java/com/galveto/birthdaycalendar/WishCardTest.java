/*
 * Robolectric tests drive the card maker, WishImageActivity, through its tabs, its drag overlay
 * and its share menu. They check results by rendering views to bitmaps and reading pixels, sizes,
 * typefaces and started intents. maker() builds the activity from an intent carrying the wish in
 * "msg", and tab() switches panels. draw() paints a laid-out view into an ARGB bitmap, drag() and
 * touch() feed synthetic MotionEvents, and seekBars() collects the colour picker's bars. Three
 * tests start from maker(), which calls TestApp.reset() before building; the first starts from
 * MainActivity through TestApp.startMain().
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.staticData.CardResources;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NATIVE mode draws with real graphics code, so getPixel returns painted colours. The qualifier
 * fixes the width, height and xxhdpi density that the size and position assertions below depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WishCardTest {

    /** The card maker as the share sheet opens it. */
    static WishImageActivity maker(String message) {
        TestApp.reset();
        // The "msg" extra carries the starting text; the second test shows it becoming the card
        // text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WishImageActivity.class).putExtra("msg", message);
        // setup() takes the activity through create, start and resume and makes it visible before
        // any test reads its views.
        WishImageActivity maker = Robolectric.buildActivity(WishImageActivity.class, intent).setup().get();
        TestApp.idle(0);
        return maker;
    }

    /**
     * Positions used here are 0 for the background grid, 1 for the text controls, 2 for the font
     * list and 3 for the colour grid, as the views each test finds after switching show.
     */
    static void tab(WishImageActivity maker, int position) {
        ((TabLayout) maker.findViewById(R.id.wish_image_tabs)).getTabAt(position).select();
        TestApp.idle(0);
    }

    /**
     * Decodes the drawable and takes its top-left pixel. The tests compare it with pixel (5, 5) of
     * the drawn card, so they rely on the background being one colour near that corner.
     */
    static int backgroundColour(int card) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), card).getPixel(0, 0);
    }

    static Bitmap draw(View view) {
        // The bitmap is sized from the view's layout; a view with zero width or height makes
        // createBitmap throw, so only laid-out views can be drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void drag(View handle, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time and are 10 ms apart. The coordinates are passed on
        // unchanged, so callers give them in whatever frame the handle reads.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        TestApp.idle(0);
    }

    /** A touch with the given pointer ids, pointer i at (500 + 100 * id, 900). */
    static MotionEvent touch(int action, int... ids) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = ids[i];
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = 500 + 100 * ids[i];
            c[i].y = 900;
        }
        // Down and event time are 0, meta and button state are 0, precision is 1, and device, edge
        // flags, source and flags are 0; only the action, pointer ids and coordinates vary. For
        // example, touch(ACTION_MOVE, 0, 2) puts pointers at (500, 900) and (700, 900).
        return MotionEvent.obtain(0, 0, action, ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void seekBars(View view, List<SeekBar> found) {
        // Walks depth-first in child order, so the picker's bars arrive in layout order.
        if (view instanceof SeekBar) found.add((SeekBar) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) seekBars(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void theCardsTabOpensTheMakerOnTheTappedBackground() {
        MainActivity main = TestApp.startMain();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        TestApp.idle(0);
        RecyclerView grid = main.findViewById(R.id.fragment_offline_card_rv);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Tapping the fifth cell opens the maker with that cell's drawable id as "cardID".
        grid.getChildAt(4).findViewById(R.id.item_offline_card_card).performClick();
        WishImageActivity maker = TestApp.follow(main, WishImageActivity.class);
        assertEquals(CardResources.CardResources[4], maker.getIntent().getIntExtra("cardID", 0));
        // Pixel (5, 5) of the rendered card must equal the drawable's corner pixel, so the card
        // view must be painted with the chosen background.
        assertEquals(backgroundColour(CardResources.CardResources[4]), draw(maker.findViewById(R.id.wish_image_card)).getPixel(5, 5));
        assertEquals(maker.getString(R.string.happy_birthday), ((TextView) maker.findViewById(R.id.wish_image_text)).getText().toString());
        // As after a process death: the panels come back, one of them shown, and a card tap reaches the maker.
        maker = (WishImageActivity) TestApp.recreate();
        ViewGroup panels = maker.findViewById(R.id.wish_image_panel);
        int shown = 0;
        // Counts the visible children of the panel container; exactly one must show after
        // recreation.
        for (int i = 0; i < panels.getChildCount(); i++) shown += panels.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        assertEquals(1, shown);
        ((RecyclerView) maker.findViewById(R.id.fragment_offline_card_rv)).getChildAt(1).findViewById(R.id.item_offline_card_card).performClick();
        assertEquals(backgroundColour(CardResources.CardResources[1]), draw(maker.findViewById(R.id.wish_image_card)).getPixel(5, 5));
    }

    @Test
    public void theMakerFormatsTheTextTakesAnOnlineWishAndSharesTheCardAsPng() throws Exception {
        WishImageActivity maker = maker("Hi Ann");
        TextView text = maker.findViewById(R.id.wish_image_text);
        assertEquals("Hi Ann", text.getText().toString());
        tab(maker, 1);
        ((Slider) maker.findViewById(R.id.fragment_text_size_slider)).setValue(30);
        // Slider values are sp. At this xxhdpi qualifier with font scale 1 the scaled density is
        // 3, so 30 becomes a text size of 90 px.
        assertEquals(30 * maker.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        maker.findViewById(R.id.btn_style_bold).performClick();
        maker.findViewById(R.id.btn_style_italic).performClick();
        maker.findViewById(R.id.btn_align_right).performClick();
        // The bold and italic taps must combine into one style rather than the second replacing
        // the first.
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        // Right alignment is checked through the relative mask, where it reads as END.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        maker.findViewById(R.id.fragment_text_msg_btn).performClick();
        TestApp.idle(0);
        RecyclerView wishes = maker.findViewById(R.id.liseView_choose_wish_online);
        assertEquals(3, wishes.getChildCount()); // approved English birthday wishes only, newest first
        assertEquals("Wishing you a wonderful birthday and a year full of good surprises.",
                ((TextView) wishes.getChildAt(1).findViewById(R.id.item_choose_wish_message)).getText().toString());
        // Selecting the first row copies its text, newline included, into both the card and the
        // text tab's message field.
        wishes.getChildAt(0).findViewById(R.id.item_choose_wish_select).performClick();
        TestApp.idle(0);
        String chosen = "Another year older, another year wiser.\nHave a great day!";
        assertEquals(chosen, text.getText().toString());
        assertEquals(chosen, ((TextView) maker.findViewById(R.id.fragment_text_msg)).getText().toString());

        tab(maker, 2);
        RecyclerView fonts = maker.findViewById(R.id.fragment_font_recyclerView);
        assertEquals("serif", ((TextView) fonts.getChildAt(6).findViewById(R.id.item_font_name)).getText().toString());
        fonts.getChildAt(6).performClick();
        // assertSame compares identity, so the maker's typeface must be the object that
        // Typeface.create returns for the serif family with the bold-italic style kept from
        // earlier.
        assertSame(Typeface.create("serif", Typeface.BOLD_ITALIC), text.getTypeface());

        tab(maker, 3);
        RecyclerView colours = maker.findViewById(R.id.fragment_color_grid);
        ((ViewGroup) colours.getChildAt(3)).getChildAt(0).performClick();
        assertEquals(maker.getColor(R.color.colorPrimary), text.getCurrentTextColor());
        ((ViewGroup) colours.getChildAt(colours.getChildCount() - 1)).getChildAt(0).performClick();
        TestApp.idle(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> rgba = new ArrayList<>();
        seekBars(picker.getWindow().getDecorView(), rgba);
        rgba.get(0).setProgress(200);
        rgba.get(1).setProgress(30);
        // Only the first three bars move. Color.rgb below is fully opaque, so the applied colour
        // must keep alpha at 255.
        rgba.get(2).setProgress(60);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        int colour = Color.rgb(200, 30, 60);
        assertEquals(colour, text.getCurrentTextColor());

        tab(maker, 0);
        ((RecyclerView) maker.findViewById(R.id.fragment_offline_card_rv)).getChildAt(1)
                .findViewById(R.id.item_offline_card_card).performClick();
        // Tapping the text shows the overlay frame, the parent of R.id.overlay, around it.
        text.performClick();
        TestApp.idle(0);
        View frame = (View) maker.findViewById(R.id.overlay).getParent();
        assertEquals(View.VISIBLE, frame.getVisibility());
        float top = text.getY();
        // Dragging the overlay from (500, 900) to (500, 800) must move the text up by the same 100
        // px.
        drag(maker.findViewById(R.id.overlay), 500, 900, 500, 800);
        assertEquals(top - 100, text.getY(), 0.5);

        // Sharing hides the overlay frame and starts a chooser whose EXTRA_INTENT is the send
        // intent.
        maker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_wish_image_share));
        assertEquals(View.GONE, frame.getVisibility());
        Intent share = shadowOf(maker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.parse("content://com.example.android.fileprovider/cards/card.png"), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The receiving app can read the content URI only when this grant flag is set.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The PNG is written under the cache directory at cards/card.png.
        byte[] png = Files.readAllBytes(new File(maker.getCacheDir(), "cards/card.png").toPath());
        Bitmap card = BitmapFactory.decodeByteArray(png, 0, png.length);
        View cardView = maker.findViewById(R.id.wish_image_card);
        // The image matches the card view's size one to one.
        assertEquals(cardView.getWidth(), card.getWidth());
        assertEquals(cardView.getHeight(), card.getHeight());
        assertEquals(backgroundColour(CardResources.CardResources[1]), card.getPixel(5, 5));
        boolean textDrawn = false;
        // Scans every pixel in the rows the text occupies for the exact custom colour; one hit
        // shows the text was drawn into the image.
        for (int y = (int) text.getY(); y < text.getY() + text.getHeight(); y++)
            for (int x = 0; x < card.getWidth(); x++) textDrawn |= card.getPixel(x, y) == colour;
        assertTrue(textDrawn);
    }

    @Test
    public void withAdsRemovedTheTenthWishIsAChoiceNotAnEmptyAdRow() {
        WishImageActivity maker = maker("Hi Ann");
        // The flag is written before the wish list opens.
        maker.getSharedPreferences("pref_remove_ads", 0).edit().putBoolean("ads_removed", true).commit();
        for (int i = 4; i <= 13; i++) {
            Map<String, Object> wish = new HashMap<>();
            wish.put("text", "Wish " + i);
            wish.put("lang", "eng");
            wish.put("category", "birthday");
            wish.put("status", "approved");
            // The created value falls as i rises, which gives the ten added wishes distinct,
            // ordered values.
            wish.put("created", 1700000000000L - i);
            FirebaseFirestore.getInstance().collection("Wishes").add(wish);
        }
        tab(maker, 1);
        maker.findViewById(R.id.fragment_text_msg_btn).performClick();
        TestApp.idle(0);
        RecyclerView.Adapter<?> wishes = ((RecyclerView) maker.findViewById(R.id.liseView_choose_wish_online)).getAdapter();
        // Three fixture wishes plus the ten added make 13, so no extra row is inserted among them.
        assertEquals(13, wishes.getItemCount());
        assertEquals(1, wishes.getItemViewType(9)); // a wish row
    }

    @Test
    public void theOverlayTurnsAndScalesTheTextAboutItsMiddle() {
        WishImageActivity maker = maker("Hi Ann");
        TextView text = maker.findViewById(R.id.wish_image_text);
        text.performClick();
        TestApp.idle(0);
        View frame = (View) maker.findViewById(R.id.overlay).getParent();
        int[] card = new int[2];
        maker.findViewById(R.id.wish_image_card).getLocationOnScreen(card);
        // This is the screen position of the frame's centre: the card's screen origin, plus the
        // frame's offset within it, plus half the frame's size. The handles are dragged around
        // this point.
        float x = card[0] + frame.getX() + frame.getWidth() / 2f, y = card[1] + frame.getY() + frame.getHeight() / 2f;
        View turn = maker.findViewById(R.id.topRight), scale = maker.findViewById(R.id.bottomRight);
        // The finger moves from 300 px below the centre to 300 px left of it. Measured from the
        // centre, that goes from 90° to 180°, a quarter turn.
        drag(turn, x, y + 300, x - 300, y);
        assertEquals(90, text.getRotation(), 0.5);
        // The finger goes from 90° to atan2(300·cos 30°, −150) = 120°, a further 30°, so the
        // rotation accumulates from 90 to 120.
        drag(turn, x, y + 300, x - 150, y + 300 * (float) Math.cos(Math.PI / 6));
        assertEquals(120, text.getRotation(), 0.5);
        // The distance from the centre grows from 200 to 300, a factor of 300 / 200 = 1.5.
        drag(scale, x, y + 200, x, y + 300);
        assertEquals(1.5, text.getScaleX(), 0.02);
        // Going from 300 back to 200 multiplies by 2/3, which returns 1.5 to 1.
        drag(scale, x, y + 300, x, y + 200);
        assertEquals(1, text.getScaleX(), 0.02);
        // More than five times the size is refused.
        drag(scale, x, y + 10, x, y + 1000);
        assertEquals(1, text.getScaleX(), 0.02);
        // The text's centre stays on the frame's centre, so scaling happens about the middle.
        assertEquals(text.getX() + text.getWidth() / 2f, frame.getX() + frame.getWidth() / 2f, 1);
        // Two fingers, one lifted, another put down while the first stays: the lift ended the gesture.
        View body = maker.findViewById(R.id.overlay);
        // Puts pointer index 1 into the action bits for the second finger's down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 1));
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 1));
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 2));
        // Pointers 0 and 2 sit at x 500 and 700 on y 900, and pointer 2 arrives only after pointer
        // 1 lifted.
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 2));
        assertEquals(120, text.getRotation(), 0.5);
    }
}
