package com.galveto.birthdaycalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.galveto.birthdaycalendar.fragments.CardFragmentColor;
import com.galveto.birthdaycalendar.fragments.CardFragmentFont;
import com.galveto.birthdaycalendar.fragments.CardFragmentTextFormat;
import com.galveto.birthdaycalendar.fragments.OfflineCardFragment;
import com.galveto.birthdaycalendar.fragments.SelectFragment;
import com.galveto.birthdaycalendar.staticData.CardResources;
import com.galveto.birthdaycalendar.utils.photo.OverlayView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Card maker: a background with the wish text over it. The tabs switch between the background,
 * text, font and color panels, a tap on the text puts the overlay on it to move, rotate and scale
 * it, and the share menu sends the finished card as a PNG image.
 */
public class WishImageActivity extends AppCompatActivity implements
        OfflineCardFragment.OfflineCardFragmentInteractionListener,
        CardFragmentTextFormat.CardFragmentTextFormatIntersection,
        CardFragmentFont.FontInteraction,
        CardFragmentColor.ColorFragmentInteraction,
        SelectFragment.SelectWishFragmentInteraction {

    private RelativeLayout cardLayout;
    private ImageView cardBackground;
    private TextView messageTxt;
    private OverlayView overlayView;
    private CardFragmentTextFormat textFormatFragment;
    private Fragment[] panels;
    /**
     * A null family name gives the default font.
     */
    private String fontName;
    private int textStyle = Typeface.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_image);
        setupActionBar();

        cardLayout = findViewById(R.id.wish_image_card);
        cardBackground = findViewById(R.id.wish_image_background);
        messageTxt = findViewById(R.id.wish_image_text);

        // Offline cards send only "cardID" and the share dialog only "msg": the first card and a
        // plain birthday greeting stand in for the missing one.
        String message = getIntent().getStringExtra("msg");
        if (message == null)
            message = getString(R.string.happy_birthday);
        cardBackground.setImageResource(getIntent().getIntExtra("cardID", CardResources.CardResources[0]));
        messageTxt.setText(message);

        textFormatFragment = new CardFragmentTextFormat(this, message);
        panels = new Fragment[]{new OfflineCardFragment(this, this), textFormatFragment,
                new CardFragmentFont(this), new CardFragmentColor(this)};

        // Every panel is added once and only shown or hidden, so each keeps its view and state
        // (updateMessage needs the text panel's view).
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Panels that the fragment manager put back after a re-creation give way to the new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments())
            transaction.remove(restored);
        for (int i = 0; i < panels.length; i++) {
            transaction.add(R.id.wish_image_panel, panels[i]);
            if (i != 0)
                transaction.hide(panels[i]);
        }
        transaction.commit();

        TabLayout tabLayout = findViewById(R.id.wish_image_tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // OverlayView reads the card's size when it is made, so it waits for the first layout.
        cardLayout.post(() -> {
            overlayView = new OverlayView(this, cardLayout);

            // The text starts in the middle of the card. Its position is kept in its margins,
            // which the overlay moves.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageTxt.getLayoutParams();
            params.topMargin = (cardLayout.getHeight() - messageTxt.getHeight()) / 2;
            messageTxt.setLayoutParams(params);

            messageTxt.setOnClickListener(v -> overlayView.attachToView(messageTxt));
            cardBackground.setOnClickListener(v -> overlayView.deAttachView());
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    /**
     * Closes the wish chooser if it is open, then shows only the panel of the given tab.
     */
    private void showPanel(int position) {
        getSupportFragmentManager().popBackStackImmediate();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < panels.length; i++) {
            if (i == position)
                transaction.show(panels[i]);
            else
                transaction.hide(panels[i]);
        }
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wish_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_wish_image_share:
                shareCard();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the card into a bitmap, writes it as cache/cards/card.png and shares it through the
     * FileProvider. The overlay is hidden first so its handles are not in the image.
     */
    private void shareCard() {
        overlayView.deAttachView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(cardLayout.getWidth(), cardLayout.getHeight(), Bitmap.Config.ARGB_8888);
            cardLayout.draw(new Canvas(bitmap));

            File dir = new File(getCacheDir(), "cards");
            dir.mkdirs();
            File file = new File(dir, "card.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Uri uri = FileProvider.getUriForFile(this, "com.example.android.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    //region Card Panels callback
    @Override
    public void onCardClick(int cardId, View iv) {
        cardBackground.setImageResource(cardId);
    }

    @Override
    public void onTextSizeChange(float size) {
        messageTxt.setTextSize(size);
    }

    @Override
    public void onBoldItalic(int style) {
        textStyle = style;
        messageTxt.setTypeface(Typeface.create(fontName, textStyle));
    }

    @Override
    public void onAlignmentChange(int align) {
        messageTxt.setGravity(align);
    }

    @Override
    public void onMessageClick() {
        // The chooser takes the text panel's place until a wish is chosen or Back is pressed.
        getSupportFragmentManager().beginTransaction()
                .hide(textFormatFragment)
                .add(R.id.wish_image_panel, new SelectFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDimensionChanging(boolean changing) {
        // The overlay's frame would no longer fit the text while its size changes.
        if (changing)
            overlayView.deAttachView();
    }

    @Override
    public void onFontSelect(String fontName) {
        this.fontName = fontName;
        messageTxt.setTypeface(Typeface.create(this.fontName, textStyle));
    }

    @Override
    public void onColorChange(int color) {
        messageTxt.setTextColor(color);
    }

    @Override
    public void onWishSelect(String message) {
        // Online wishes may hold HTML: <br> becomes a new line and every other tag is dropped.
        String text = message.replaceAll("<br>", "\n").replaceAll("(<([^>]+)>)", "");
        textFormatFragment.updateMessage(text);
        messageTxt.setText(text);
        getSupportFragmentManager().popBackStack();
    }
    //endregion
}
