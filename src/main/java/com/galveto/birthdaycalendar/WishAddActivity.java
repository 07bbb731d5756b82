/*
 * Creates or edits a wish made of a title and a message. An "id" extra selects edit mode: the wish
 * is fetched from WishDataRepository and its fields prefilled. Without it, an empty Wish is used.
 * Both the save button and the save menu item call saveWish, which copies the fields, validates
 * them, and then inserts or updates depending on the wish's ID.
 */
package com.galveto.birthdaycalendar;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.galveto.birthdaycalendar.room.WishDataRepository;
import com.galveto.birthdaycalendar.room.entities.Wish;

public class WishAddActivity extends AppCompatActivity {
    private Wish wish;
    private TextInputEditText title, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_add);
        setupActionBar();
        title = (TextInputEditText) findViewById(R.id.wish_add_title);
        message = (TextInputEditText) findViewById(R.id.wish_add_message);

        findViewById(R.id.wish_add_save).setOnClickListener((v) -> this.saveWish());

        // -1 is the sentinel for "no id passed", meaning a new wish.
        int id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            WishDataRepository repository = new WishDataRepository(getApplication());
            // The stored wish is fetched directly here so the fields can be filled before the
            // screen shows.
            wish = repository.getWish(id);
            title.setText(wish.Title);
            message.setText(wish.Message);
        } else {
            wish = new Wish();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Same action as the on-screen save button.
            case R.id.menu_add_save:
                this.saveWish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveWish() {
        wish.Title = title.getText().toString();
        wish.Message = message.getText().toString();

        if (validWish()) {
            WishDataRepository repository = new WishDataRepository(getApplication());
            // An ID below 1 marks a wish not yet stored. Insert success is judged by a positive
            // returned value; on failure the screen stays open with the text intact so the user
            // can retry.
            if (wish.ID < 1) {
                if (repository.insertWish(wish) > 0) {
                    Toast.makeText(getApplicationContext(), R.string.wish_added, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.unable_to_add_wish, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The update runs asynchronously and the screen closes at once, with no
                // confirmation message.
                repository.updateWishAsync(wish);
                finish();
            }
        }
    }

    /**
     * Checks both fields without stopping at the first failure, so both error messages can show
     * together. Only an empty string fails; text of just spaces passes.
     */
    boolean validWish() {
        boolean valid = true;
        if (wish.Title.isEmpty()) {
            title.setError(getString(R.string.wish_add_title_error));
            valid = false;
        }
        if (wish.Message.isEmpty()) {
            message.setError(getString(R.string.wish_add_message_error));
            valid = false;
        }
        return valid;
    }
}
