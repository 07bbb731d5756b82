/*
 * Collects a wish text, a language and a category and writes them as a new Firestore document. The
 * language list arrives asynchronously from OnlineViewModel's LiveData. setLanguages keeps only
 * languages with tags, fills the language spinner and selects the preferred one, and setLanguage
 * fills the category spinner from that language's tags. submitWish checks the text, sign-in,
 * network and a valid category, in that order. It then stores the document and closes the screen
 * on success, or re-enables the button on failure.
 */
package com.galveto.birthdaycalendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.galveto.birthdaycalendar.utils.models.Language;
import com.galveto.birthdaycalendar.utils.models.Tag;
import com.galveto.birthdaycalendar.viewmodel.OnlineViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Submits a wish to the Firestore "Wishes" collection for review. The text may come in the "msg"
 * extra. Languages and categories are those of the online wishes tab; a stored wish has status
 * "pending", so it shows online only once a reviewer sets it to "approved".
 */
public class WishAddOnlineActivity extends AppCompatActivity {
    private TextInputEditText message;
    private Spinner languageSpinner, categorySpinner;
    private MaterialButton submit;
    /**
     * Only languages that have categories, in the order the repository delivers them.
     */
    private final List<Language> languages = new ArrayList<>();
    /**
     * The language whose tags the category spinner shows; submitWish picks the chosen category
     * from it by position.
     */
    private Language selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_add_online);
        setupActionBar();
        setTitle(R.string.wish_online_title);
        message = (TextInputEditText) findViewById(R.id.wish_add_online_message);
        languageSpinner = (Spinner) findViewById(R.id.wish_add_online_language);
        categorySpinner = (Spinner) findViewById(R.id.wish_add_online_category);
        submit = (MaterialButton) findViewById(R.id.wish_add_online_submit);
        submit.setOnClickListener(v -> submitWish());

        // Without the extra the field starts empty.
        String msg = getIntent().getStringExtra("msg");
        if (msg != null) {
            message.setText(msg);
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes languages, which holds exactly the names given to the
                // spinner adapter, in the same order.
                setLanguage(languages.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        OnlineViewModel model = new ViewModelProvider(this).get(OnlineViewModel.class);
        // observe ties the callback to this activity's lifecycle; each new value runs setLanguages
        // again and rebuilds both spinners.
        model.getTagWishes().observe(this, this::setLanguages);
    }

    /**
     * Fills the language choice. The language of the "lang" preference (the one the online tab
     * shows) is chosen first, otherwise the first one.
     */
    private void setLanguages(List<Language> languageList) {
        languages.clear();
        if (languageList != null) {
            for (Language language : languageList) {
                // A language without tags is left out, as no category could be chosen for it.
                if (language.getTags() != null && language.getTags().size() > 0) {
                    languages.add(language);
                }
            }
        }
        List<String> names = new ArrayList<>();
        int selected = 0;
        // "eng" when the preference is unset; if no id matches, index 0 stays selected.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "eng");
        for (int i = 0; i < languages.size(); i++) {
            names.add(languages.get(i).getDisplay());
            // A later match overwrites an earlier one, so with duplicate ids the last one wins.
            if (languages.get(i).getId().equals(lang)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        if (languages.size() > 0) {
            // setSelection may also fire onItemSelected; setLanguage returns early for the same
            // language, so the categories are not rebuilt twice.
            languageSpinner.setSelection(selected);
            setLanguage(languages.get(selected));
        } else {
            // With no languages the category spinner is emptied, and submitWish then stops at the
            // choose-category message.
            setLanguage(null);
        }
    }

    /**
     * Fills the category choice with the tags of the given language, or empties it for null.
     */
    private void setLanguage(Language language) {
        // Identity check: choosing the language that is already shown keeps its categories and the
        // current selection.
        if (language != null && language == selectedLanguage) {
            return;
        }
        selectedLanguage = language;
        List<String> names = new ArrayList<>();
        if (language != null) {
            for (Tag tag : language.getTags()) {
                names.add(tag.getDisplay());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
    }

    private void submitWish() {
        // Null-safe read of the field; the text is trimmed before the empty check and before it is
        // stored.
        String text = message.getText() == null ? "" : message.getText().toString().trim();
        if (text.isEmpty()) {
            message.setError(getString(R.string.wish_add_message_error));
            return;
        }
        // Checked before the network, so a signed-out user gets the login message even when
        // offline.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, R.string.login_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!IsInternetConnected()) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner position indexes selectedLanguage's tags; -1 (nothing selected) or an index
        // past the list is rejected.
        int category = categorySpinner.getSelectedItemPosition();
        if (selectedLanguage == null || category < 0 || category >= selectedLanguage.getTags().size()) {
            Toast.makeText(this, R.string.wish_online_choose_category, Toast.LENGTH_SHORT).show();
            return;
        }

        // The list shows the text as HTML, so line breaks are stored as <br>, as the stored
        // wishes have them.
        Map<String, Object> wish = new HashMap<>();
        // E.g. "Happy\nbirthday" is stored as "Happy<br>birthday".
        wish.put("text", text.replace("\n", "<br>"));
        wish.put("lang", selectedLanguage.getId());
        wish.put("category", selectedLanguage.getTags().get(category).getId());
        wish.put("status", "pending");
        // Firestore stores a Date as a timestamp, taken here from the device's clock.
        wish.put("created", new Date());

        // Disabled while the write runs, so one tap stores one wish.
        submit.setEnabled(false);
        // add creates a new document with a generated id in "Wishes".
        FirebaseFirestore.getInstance().collection("Wishes").add(wish)
                .addOnSuccessListener(documentReference -> {
                    // The application context is used because the activity finishes right after.
                    Toast.makeText(getApplicationContext(), R.string.wish_online_submitted, Toast.LENGTH_SHORT).show();
                    finish();
                })
                .addOnFailureListener(e -> {
                    // Re-enabled only on failure, so the user can retry; on success the screen
                    // closes.
                    submit.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                });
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
        // The up arrow behaves as Back, discarding any unsent text.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Returns true when there is an active network connection
    private boolean IsInternetConnected() {
        ConnectivityManager conMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        } else {
            try {
                // True for any connected active network; it does not test whether Firestore itself
                // can be reached.
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            } catch (Exception ex) {
                // Any error while querying counts as offline.
                return false;
            }
        }
    }
}
