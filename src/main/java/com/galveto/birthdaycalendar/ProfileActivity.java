/*
 * Shows the signed-in Firebase user's profile: display name as the collapsing toolbar title,
 * photo, email and email-verification status, plus sign-out and resend-verification actions.
 * onCreate binds the views, styles the toolbar, shows a blank placeholder picture and wires the
 * click listeners. Data is not filled there: each onResume reloads the current user and only then
 * calls setUserData, so the screen refreshes every time it comes back to the front. The user field
 * is written by onResume and setUserData and read by onVerifyClick when the status text is tapped.
 * Messages go through ShowSnackBar, which falls back to a Toast.
 */
package com.galveto.birthdaycalendar;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ProfileActivity extends AppCompatActivity {
    ImageView pic;
    TextView verified, email;
    CollapsingToolbarLayout collapsingToolbar;
    MaterialToolbar toolbar;
    /**
     * Written on each resume and again in setUserData; onVerifyClick works on whichever copy was
     * stored last.
     */
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        verified = (TextView) findViewById(R.id.person_profile_verified);
        pic = (ImageView) findViewById(R.id.person_profile_pic);
        email = (TextView) findViewById(R.id.person_profile_email);

        setupActionBar();

        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this,
                R.color.colorWhite));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.colorWhite));

        // Placeholder shown until setUserData loads the account photo; when the account has no
        // photo URL it stays in place.
        Glide.with(this).load(R.drawable.profile_pic_blank).into(pic);
        MaterialButton btn = (MaterialButton) findViewById(R.id.person_profile_sign_out);

        // Tapping the status only does something while the email is unverified; see onVerifyClick.
        verified.setOnClickListener(view -> onVerifyClick());

        btn.setOnClickListener(view -> {
            // The Firebase session is cleared first, then this screen closes.
            FirebaseAuth.getInstance().signOut();
            finish();
        });
    }

    /**
     * Called from every onResume, once the signed-in user is reloaded. With no signed-in user the
     * screen finishes and returns early, so none of the views are touched.
     */
    private void setUserData() {
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        collapsingToolbar.setTitle(user.getDisplayName());
        if (user.getPhotoUrl() != null) {
            Glide.with(this).load(user.getPhotoUrl()).apply(new RequestOptions().circleCrop()).into(pic);
        }

        // A missing or empty email (e.g. a phone sign-in) hides the field. VISIBLE is set again in
        // the other branch because this runs on every resume and the field may have been hidden
        // earlier.
        if (user.getEmail() == null || user.getEmail().isEmpty()) {
            email.setVisibility(View.GONE);
        } else {
            email.setVisibility(View.VISIBLE);
            email.setText(user.getEmail());
        }

        if (user.isEmailVerified()) {
            verified.setText(R.string.verified);
            verified.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_verified_user_black_24dp, 0, 0, 0);
        } else {
            verified.setText(R.string.not_verified);
            verified.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0);
            // Because setUserData runs on every resume, an unverified user sees this prompt each
            // time the screen returns.
            ShowSnackBar(R.string.verify_email);
        }
    }

    private void onVerifyClick() {
        if (!user.isEmailVerified()) {
            new MaterialAlertDialogBuilder(this).setTitle("Verify Email").setMessage(
                    "Please check your email for verification link.").setPositiveButton("Resend Link.", (dialog, which) -> {
                // sendEmailVerification runs asynchronously; its completion reports success with
                // the send string and any failure with the generic error string.
                user.sendEmailVerification().addOnCompleteListener(task ->
                        ShowSnackBar(task.isSuccessful() ? R.string.send : R.string.something_went_wrong));
            }).create().show();
        }
    }

    /**
     * A Snackbar needs a view to attach to, so the focused view is used; when nothing has focus a
     * Toast shows the same text instead.
     */
    private void ShowSnackBar(int stringId) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            Snackbar.make(focusedView, stringId, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears the activity title; the visible name comes from the collapsing layout, set in
            // setUserData.
            setTitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
            actionBar.setElevation(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reloaded first, so a verification made meanwhile shows.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            user.reload().addOnCompleteListener(this, task -> setUserData());
        else
            setUserData();
    }
}
