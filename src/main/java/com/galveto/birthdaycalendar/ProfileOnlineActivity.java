/*
 * Shows a read-only profile of a person whose data arrives in the launching intent as a HashMap of
 * strings under the "birthday" extra. onCreate turns that map into an OnlineBirthdayUser. A
 * missing extra, or any exception while building the model or filling the views, closes the
 * screen. setDataToViews fills the header (photo, name, optional profession). It then hands the
 * rows built by getDetails to a DetailsAdapter in a vertical RecyclerView.
 */
package com.galveto.birthdaycalendar;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galveto.birthdaycalendar.adapters.DetailsAdapter;
import com.galveto.birthdaycalendar.utils.models.Details;
import com.galveto.birthdaycalendar.utils.models.DetailsType;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileOnlineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_online);

        setupActionBar();
        // Clears the action bar title so only the name in the layout is shown.
        setTitle("");
        try {
            // The cast is unchecked; an extra of another Serializable type throws
            // ClassCastException, which the catch below turns into finish().
            HashMap<String, String> values = (HashMap<String, String>) getIntent().getSerializableExtra(
                    "birthday");
            if (values != null) {
                OnlineBirthdayUser birthUser = new OnlineBirthdayUser(values);
                setDataToViews(birthUser);
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void setDataToViews(OnlineBirthdayUser user) {
        ImageView pic = (ImageView) findViewById(R.id.person_online_img);
        // A failed or empty image load falls back to the blank profile picture, also cropped to a
        // circle.
        Glide.with(this).load(user.getImgUrl()).error(R.drawable.profile_pic_blank).apply(new RequestOptions().circleCrop()).into(pic);
        TextView name = (TextView) findViewById(R.id.person_online_name);
        name.setText(user.getName());
        TextView profession = (TextView) findViewById(R.id.person_online_profession);
        // getProfession must return non-null, since isEmpty is called directly. When it is empty,
        // the profession line is removed and the name gets dp16 of padding above and below
        // instead.
        if (user.getProfession().isEmpty()) {
            profession.setVisibility(View.GONE);
            int verticalPadding = (int) getResources().getDimension(R.dimen.dp16);
            name.setPadding(0, verticalPadding, 0, verticalPadding);
        } else {
            profession.setText(user.getProfession());
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.person_online_rv);
        DetailsAdapter adapter = new DetailsAdapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The list is built only after the adapter is attached.
        adapter.SwapData(getDetails(user));
    }

    /**
     * Builds one row per non-empty link field, always in this fixed order, each with its own type
     * and icon. For example, a user with only the second and fifth fields set yields two rows in
     * that order. With every field empty the list, and so the RecyclerView, is empty. Each getter
     * must return non-null.
     */
    private List<Details> getDetails(OnlineBirthdayUser user) {
        List<Details> details = new ArrayList<>();
        if (!user.getFacebook().isEmpty()) {
            details.add(new Details(user.getFacebook(), DetailsType.FACEBOOK, R.drawable.ic_facebook));
        }
        if (!user.getTwitter().isEmpty()) {
            details.add(new Details(user.getTwitter(), DetailsType.TWITTER, R.drawable.ic_twitter));
        }
        if (!user.getInstagram().isEmpty()) {
            details.add(new Details(user.getInstagram(), DetailsType.INSTAGRAM, R.drawable.ic_instagram));
        }
        if (!user.getYouTube().isEmpty()) {
            details.add(new Details(user.getYouTube(), DetailsType.YOUTUBE, R.drawable.ic_youtube));
        }
        if (!user.getWiki().isEmpty()) {
            details.add(new Details(user.getWiki(), DetailsType.WIKI, R.drawable.ic_wikipedia));
        }
        if (!user.getImdb().isEmpty()) {
            details.add(new Details(user.getImdb(), DetailsType.IMDB, R.drawable.ic_imdb));
        }
        if (!user.getSpotify().isEmpty()) {
            details.add(new Details(user.getSpotify(), DetailsType.SPOTIFY, R.drawable.ic_spotify));
        }

        return details;
    }

    private void setupActionBar() {
        // No toolbar is set here, so this is the theme's action bar and may be null when the theme
        // has none.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
