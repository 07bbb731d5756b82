/*
 * Sets up the admin screen: its layout, an action bar with an up arrow on the tabs background
 * colour, and its title. It then wires the one button to open the famous birthdays list. The up
 * arrow is handled as a back press.
 */
package com.galveto.birthdaycalendar.admin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galveto.birthdaycalendar.R;

/**
 * Entry of the admin tools, reached from the drawer by a user with the admin claim. Its button
 * opens the famous birthdays list.
 */
public class AdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        setupActionBar();
        setTitle(R.string.admin_screen_title);

        findViewById(R.id.admin_famous_birthdays).setOnClickListener(view ->
                startActivity(new Intent(this, ListFamousBirthdayActivity.class)));
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and the screen then gets neither the up
        // arrow nor the colour.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupActionBar; every other item falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
