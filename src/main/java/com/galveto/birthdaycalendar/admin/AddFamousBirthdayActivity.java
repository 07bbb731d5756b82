/*
 * Form screen for adding or editing one famous person's birthday entry across ten text fields.
 * When started with a "birthday" map extra it fills the fields and is titled Edit, otherwise Add.
 * The save menu item reads every field into an OnlineBirthdayUser and, only when both name and
 * image URL are non-empty, returns the user's map under "birthday" with RESULT_OK and finishes.
 * Nothing is stored here; the calling screen writes the result.
 */
package com.galveto.birthdaycalendar.admin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.util.HashMap;
import java.util.Objects;

public class AddFamousBirthdayActivity extends AppCompatActivity {

    /**
     * Each layout wraps an EditText; every read and write below demands that it exists.
     */
    private TextInputLayout name, imgURL, facebook, twitter, instagram, wiki, profession, imdb, youtube, spotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_add_famous_birthday);

        name = findViewById(R.id.add_famous_birthday_name);
        imgURL = findViewById(R.id.add_famous_birthday_img);
        facebook = findViewById(R.id.add_famous_birthday_facebook);
        twitter = findViewById(R.id.add_famous_birthday_twitter);
        instagram = findViewById(R.id.add_famous_birthday_instagram);
        wiki = findViewById(R.id.add_famous_birthday_wiki);
        profession = findViewById(R.id.add_famous_birthday_profession);
        imdb = findViewById(R.id.add_famous_birthday_imdb);
        youtube = findViewById(R.id.add_famous_birthday_youtube);
        spotify = findViewById(R.id.add_famous_birthday_spotify);

        // If reading or converting the extra throws, the error is swallowed and the form stays
        // empty, possibly without either title set.
        try {
            // Unchecked cast: the sender must have put a HashMap of strings, as the list screen
            // does with toMap().
            final HashMap<String, String> birthdayMap = (HashMap<String, String>) getIntent().getSerializableExtra("birthday");
            OnlineBirthdayUser birthdayUser;
            if (birthdayMap != null) {
                birthdayUser = new OnlineBirthdayUser(birthdayMap);
                setDataToViews(birthdayUser);
                setTitle(getString(R.string.edit));
            } else setTitle(getString(R.string.add));
        } catch (Exception ignored) {
        }
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // The up arrow acts as back, so the activity finishes with no result set and the caller's
        // RESULT_OK branch is skipped.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_add_save) {
            onSaveBtnClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDataToViews(OnlineBirthdayUser onlineBirthdayUser) {
        // requireNonNull throws at once if a field's layout has no EditText instead of failing
        // silently later.
        Objects.requireNonNull(name.getEditText()).setText(onlineBirthdayUser.getName());
        Objects.requireNonNull(imgURL.getEditText()).setText(onlineBirthdayUser.getImgUrl());
        Objects.requireNonNull(facebook.getEditText()).setText(onlineBirthdayUser.getFacebook());
        Objects.requireNonNull(twitter.getEditText()).setText(onlineBirthdayUser.getTwitter());
        Objects.requireNonNull(instagram.getEditText()).setText(onlineBirthdayUser.getInstagram());
        Objects.requireNonNull(wiki.getEditText()).setText(onlineBirthdayUser.getWiki());
        Objects.requireNonNull(profession.getEditText()).setText(onlineBirthdayUser.getProfession());
        Objects.requireNonNull(imdb.getEditText()).setText(onlineBirthdayUser.getImdb());
        Objects.requireNonNull(youtube.getEditText()).setText(onlineBirthdayUser.getYouTube());
        Objects.requireNonNull(spotify.getEditText()).setText(onlineBirthdayUser.getSpotify());
    }

    private OnlineBirthdayUser getDataFromViews() {
        final String nameStr = Objects.requireNonNull(name.getEditText()).getText().toString();
        final String imgStr = Objects.requireNonNull(imgURL.getEditText()).getText().toString();
        final String facebookStr = Objects.requireNonNull(facebook.getEditText()).getText().toString();
        final String twitterStr = Objects.requireNonNull(twitter.getEditText()).getText().toString();
        final String instagramStr = Objects.requireNonNull(instagram.getEditText()).getText().toString();
        final String wikiStr = Objects.requireNonNull(wiki.getEditText()).getText().toString();
        final String imdbStr = Objects.requireNonNull(imdb.getEditText()).getText().toString();
        final String professionStr = Objects.requireNonNull(profession.getEditText()).getText().toString();
        final String youTubeStr = Objects.requireNonNull(youtube.getEditText()).getText().toString();
        final String spotifyStr = Objects.requireNonNull(spotify.getEditText()).getText().toString();
        // The constructor takes imdb before profession, unlike the order the fields are filled in
        // setDataToViews; keep this argument order when changing either side.
        return new OnlineBirthdayUser(nameStr, imgStr, facebookStr, twitterStr, instagramStr, wikiStr, imdbStr, professionStr, youTubeStr, spotifyStr);
    }

    /**
     * Only name and image URL are required, and text is not trimmed: a name "Ada" with an empty
     * URL gives false, while a name of one space with any URL passes.
     */
    private boolean validateData(OnlineBirthdayUser onlineBirthdayUser) {
        boolean isValid = !onlineBirthdayUser.getName().isEmpty();
        if (onlineBirthdayUser.getImgUrl().isEmpty()) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * The "birthday" key must match the one the list screen reads from the result.
     */
    private void sendBackData(OnlineBirthdayUser onlineBirthdayUser) {
        final Intent intent = new Intent();
        intent.putExtra("birthday", onlineBirthdayUser.toMap());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSaveBtnClick() {
        final OnlineBirthdayUser onlineBirthdayUser = getDataFromViews();
        // Invalid input does nothing: no message is shown and the form stays open.
        if (validateData(onlineBirthdayUser)) sendBackData(onlineBirthdayUser);
    }
}
