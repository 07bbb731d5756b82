/*
 * Lets the user edit a birthday wish and send it to one contact. onCreate fills the editor from
 * the "msg" extra, or else from the default wish in settings, and picks a recipient: a phone
 * number wins over an email, and with neither the recipient row is hidden. The send menu action
 * then routes the text by SMS, by email or through a generic share chooser, in that order of
 * preference, and the card action hands the cleaned text to WishImageActivity. A result returned
 * under CHOOSE_WISH replaces the editor text, and a banner ad is shown unless a stored flag says
 * ads were removed.
 */
package com.galveto.birthdaycalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.chip.Chip;

public class WishSendActivity extends AppCompatActivity {

    private AdView adView;
    /**
     * Request code checked in onActivityResult; only an OK result with data under this code
     * replaces the message text.
     */
    private static final int CHOOSE_WISH = 1005;

    private EditText Message;
    /**
     * These stay empty unless onCreate finds a non-empty extra, and onOptionsItemSelected calls
     * isEmpty on them, so they must never be null; at most one of them is ever set.
     */
    private String phone = "", email = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_WISH && data != null) {
                Message.setText(data.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_send);

        setupActionBar();
        setTitle(R.string.edit);

        Chip chip = findViewById(R.id.wish_send_to);
        Message = findViewById(R.id.wish_send_message);

        Message.requestFocus();

        Intent intent = getIntent();
        // These locals shadow the fields; only the chosen non-empty value is copied into a field
        // below.
        String phone = intent.getStringExtra("phone");
        String email = intent.getStringExtra("email");
        String msg = intent.getStringExtra("msg");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultWish = sharedPreferences.getString(getString(R.string.pref_default_wish_key), getString(R.string.pref_default_wish_default));
        // A message passed in by the caller wins over the default wish from settings.
        if (msg == null)
            Message.setText(defaultWish);
        else
            Message.setText(msg);

        // Null and empty count the same here; with no phone and no email the whole recipient row
        // is hidden and sending later falls back to the share chooser.
        if (phone == null || phone.equals("")) {
            if (email == null || email.equals("")) {
                findViewById(R.id.wish_send_ll).setVisibility(View.GONE);
            } else {
                chip.setText(email);
                chip.setChipIconResource(R.drawable.ic_email_24dp);
                this.email = email;
            }
        } else {
            chip.setText(phone);
            chip.setChipIconResource(R.drawable.ic_phone_24dp);
            this.phone = phone;
        }

        // Ad removal is read from its own private preferences file, not from the default
        // preferences used above.
        SharedPreferences sharedPreferencesAdsRemoved = getSharedPreferences("pref_remove_ads", Context.MODE_PRIVATE);
        boolean adsRemoved = sharedPreferencesAdsRemoved.getBoolean("ads_removed", false);

        if (!adsRemoved) {
            LinearLayout adContainer = findViewById(R.id.wish_send_ad);
            adView = new AdView(this, getString(R.string.ads_id_wish_send), AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd();
        }
    }

    private void SendMessage(String Phone) {
        String message = Message.getText().toString();
        // The sms: URI carries the number, and the sms_body extra prefills the text in the
        // messaging app.
        Intent Sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Phone));
        Sms.putExtra("sms_body", message);
        startActivity(Sms);
    }

    private void SendEmail(String Email) {
        String message = Message.getText().toString();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps
        // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Email});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.happy_birthday));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getString(R.string.email_via)));
    }

    private void SendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Turns each <br> into a newline, then deletes every other tag, so "Hi<br><b>Ann</b>"
        // becomes "Hi\nAnn".
        String message = Message.getText().toString()
                .replaceAll("<br>", "\n")
                .replaceAll("(<([^>]+)>)", "");
        intent.setType(getString(R.string.text_plain));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
    }

    private void cardIntent() {
        Intent intent = new Intent(this, WishImageActivity.class);
        String message = Message.getText().toString()
                .replaceAll("<br>", "\n")
                .replaceAll("(<([^>]+)>)", "");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The same cleaned text goes out under both EXTRA_TEXT and "msg".
        intent.putExtra("msg", message);
        startActivity(intent);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wish_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_wish_edit_send) {
            // Preference order: SMS when a phone is set, else email, else the system share sheet.
            if (!phone.isEmpty()) {
                SendMessage(phone);
            } else if (!email.isEmpty()) {
                SendEmail(email);
            } else {
                SendIntent();
            }
        } else if (item.getItemId() == R.id.menu_wish_edit_card) {
            cardIntent();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // adView is created only when ads are shown, so it can be null here.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
