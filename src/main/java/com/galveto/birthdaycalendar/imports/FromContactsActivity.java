/*
 * Lets the user pick phone contacts that have a birthday and copies the chosen ones into the local
 * database. Two loaders share this activity's callbacks. The load loader queries birthday event
 * rows in the background and hands them to the adapter. The save loader is started from the done
 * menu item; for each selected lookup key it reads the name, phones, emails, birthday and photo,
 * then inserts a person and a link row. Taps and the select-all or select-none items change the
 * adapter's selection, and the title and the first two menu items are updated to match.
 */
package com.galveto.birthdaycalendar.imports;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.ImportAdapter;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.utils.ConstantData;
import com.galveto.birthdaycalendar.utils.ImportUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class FromContactsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Loader IDs. onCreateLoader and onLoadFinished branch on them because both loaders report to
     * this same object.
     */
    private static final int LOAD_CONTACTS_LOADER_ID = 1;
    private static final int SAVE_CONTACTS_LOADER_ID = 2;
    private ImportAdapter importAdapter;
    /**
     * Set only in onCreateOptionsMenu, which can run after rows are tapped or the list has loaded,
     * so the click handler and onLoadFinished check it for null.
     */
    private Menu mMenu;
    private PersonDataRepository personDataRepository;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_import_contacts);
        setupActionBar();
        progressBar = findViewById(R.id.import_contact_progressBar);
        emptyView = findViewById(R.id.import_contact_emptyView);
        personDataRepository = new PersonDataRepository(this);
        // Each tap flips one row's selection and puts the new count in the title. Menu item 0 is
        // shown while any row is unselected and item 1 once every row is selected; for example, 5
        // of 5 selected hides item 0 and shows item 1.
        importAdapter = new ImportAdapter(personDataRepository, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                importAdapter.toggleSelection(position);
                setTitle(getString(R.string.selected, importAdapter.getSelectedCount()));
                if (mMenu != null) {
                    if (importAdapter.getSelectedCount() == importAdapter.getItemCount()) {
                        mMenu.getItem(0).setVisible(false);
                        mMenu.getItem(1).setVisible(true);
                    } else {
                        mMenu.getItem(0).setVisible(true);
                        mMenu.getItem(1).setVisible(false);
                    }
                }
            }
        });
        // Shows the starting count before any contacts have loaded.
        setTitle(getString(R.string.selected, importAdapter.getSelectedCount()));
        RecyclerView list = findViewById(R.id.import_contact_recycleView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(importAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        list.addItemDecoration(itemDecoration);
        // forceLoad is needed because an AsyncTaskLoader does not start loading on initLoader
        // alone; the list arrives later in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(LOAD_CONTACTS_LOADER_ID, null, this).forceLoad();
    }

    private void setupActionBar() {
        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_import, menu);
        // Kept so the selection handlers can switch the items at index 0 and 1.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.select_contact_done:
                importSelected();
                break;
            case R.id.select_all_contact:
                // Every row is now selected, so the visibility matches a full manual selection:
                // item 0 hidden, item 1 shown.
                importAdapter.selectAll();
                setTitle(getString(R.string.selected, importAdapter.getSelectedCount()));
                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(true);
                break;
            case R.id.select_no_select_contact:
                importAdapter.removeSelection();
                setTitle(getString(R.string.selected, importAdapter.getSelectedCount()));
                mMenu.getItem(0).setVisible(true);
                mMenu.getItem(1).setVisible(false);
                break;
            // The Up button behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int i, @Nullable Bundle bundle) {
        // The load loader runs getImportItems off the main thread, and its list is delivered to
        // onLoadFinished.
        if (i == LOAD_CONTACTS_LOADER_ID)
            return new AsyncTaskLoader(getApplicationContext()) {
                @Override
                public ArrayList<ImportItems> loadInBackground() {
                    return getImportItems();
                }
            };
        else if (i == SAVE_CONTACTS_LOADER_ID) {
            // The progress bar is shown here on the main thread before saving starts. The selected
            // lookup keys are read from the adapter inside loadInBackground, so they reflect the
            // selection at the moment the save runs.
            progressBar.setVisibility(View.VISIBLE);
            return new AsyncTaskLoader(getApplicationContext()) {
                @Override
                public Object loadInBackground() {
                    importContacts(importAdapter.getSelectedIds());
                    return null;
                }
            };
        } else {
            // No other ID has a loader.
            return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @Nullable Object o) {
        if (loader.getId() == LOAD_CONTACTS_LOADER_ID) {
            ArrayList<ImportItems> importItems = (ArrayList<ImportItems>) o;
            progressBar.setVisibility(View.GONE);
            // A null list (no cursor or no matching rows) and an empty list are treated alike: the
            // empty view appears and both selection items are hidden because there is nothing to
            // select.
            if (importItems == null || importItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (mMenu != null) {
                    mMenu.getItem(0).setVisible(false);
                    mMenu.getItem(1).setVisible(false);
                }
            } else {
                // The adapter only receives data when at least one birthday contact was found.
                importAdapter.swapData(importItems);
                importAdapter.notifyDataSetChanged();
            }
        } else if (loader.getId() == SAVE_CONTACTS_LOADER_ID) {
            // The save has finished, so the screen closes.
            finish();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    /**
     * Maps each birthday event row to an ImportItems holding the display name, lookup key and
     * converted date. Returns null, not an empty list, when the cursor is null or has no rows.
     */
    private ArrayList<ImportItems> getImportItems() {
        String[] projection = new String[]{ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DATA1};
        String[] selectionargs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        // The MIME type is bound as an argument, while the birthday type is written inline as a
        // number. The LIKE keeps only start dates containing at least two hyphens, so 1990-05-17
        // passes and 17.05.1990 is dropped.
        String selection = ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " + ContactsContract.CommonDataKinds.Event.START_DATE + " like '%-%-%'";
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionargs,
                null);
        ArrayList<ImportItems> contacts = null;
        if (cursor != null && cursor.moveToFirst()) {
            contacts = new ArrayList<>();
            do {
                ImportItems contact = new ImportItems();
                contact.Name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                contact.LinkedId = (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)));
                // Event.START_DATE names the same column as Data.DATA1, which is why the DATA1
                // entry in the projection can be read under this name.
                contact.DOB = ImportUtils.GetBirthdayInFormat(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        // Closed on every path, including a cursor with no rows.
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }

    /**
     * Runs on the save loader's thread. For each lookup key it builds one Person and one LinkedId
     * and inserts both. Null or empty input does nothing, and a key that no longer matches a
     * contact is skipped.
     */
    private void importContacts(final String[] contactIds) {
        if (contactIds != null && contactIds.length != 0) {
            String[] projection1 = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI};
            for (String contactId : contactIds) {

                Person p = new Person();
                LinkedId linkedId = new LinkedId();
                // The contact is found by lookup key, which the import list used as each item's
                // ID.
                Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection1, ContactsContract.Contacts.LOOKUP_KEY + " = ?", new String[]{contactId}, null);
                if (cur != null && cur.moveToFirst()) {
                    p.Name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    linkedId.Name = p.Name;
                    linkedId.LinkedId = (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                } else if (cur != null) {
                    // No contact has this key any more (e.g. removed after the list loaded).
                    cur.close();
                    continue;
                }
                // Phone rows are queried only when the contact reports at least one number.
                if (Objects.requireNonNull(cur).getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DATA1},
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " =?",
                            new String[]{contactId}, null);
                    if (pCur != null && pCur.moveToFirst()) {
                        do {
                            // Spaces are stripped and each number ends with a semicolon, so the
                            // numbers 12 34 and 56 become 1234;56;.
                            stringBuilder.append(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)).replace(" ", ""));
                            stringBuilder.append(";");
                        } while (pCur.moveToNext());
                    }
                    if (pCur != null) {
                        pCur.close();
                    }
                    p.Phone = stringBuilder.toString();
                }
                Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA1}, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " =?", new String[]{contactId}, null);
                if (emailCur != null && emailCur.moveToFirst()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    do {
                        // Emails are joined the same way but keep their spaces; a@x and b@y give
                        // a@x;b@y;.
                        stringBuilder = stringBuilder.append(emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1))).append(";");
                    } while (emailCur.moveToNext());

                    p.Email = stringBuilder.toString();
                }
                if (emailCur != null) {
                    emailCur.close();
                }
                // The birthday is looked up again by lookup key, and only the first matching event
                // row is used when a contact has several.
                String[] projection = new String[]{ContactsContract.Data.DATA1};
                String[] selectionargs = new String[]{linkedId.LinkedId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                String selection = ContactsContract.CommonDataKinds.Event.LOOKUP_KEY + " =? AND " + ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
                Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        projection,
                        selection,
                        selectionargs,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    p.Birthday = ImportUtils.GetBirthdayInFormat(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
                }
                if (cursor != null) {
                    cursor.close();
                }
                // cur is still on the contact row, so the photo URI from projection1 is read
                // before cur is closed.
                String url = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                cur.close();
                // The photo is scaled to 200 by 200 pixels and stored as PNG bytes. Any exception
                // while loading it is ignored, which leaves Image unset while the person is still
                // inserted.
                try {
                    if (Uri.parse(url) != null) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(url));
                        bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bAOutputStream);
                        p.Image = bAOutputStream.toByteArray();
                    }
                } catch (Exception ignored) {

                }
                // The ID returned by insertPerson ties the link row to the new person, so the
                // person must be inserted first.
                linkedId.PersonID = personDataRepository.insertPerson(p);
                linkedId.type = ConstantData.LinkedIdType.PHONE_CONTACT;
                personDataRepository.insertLinkedId(linkedId);
            }
        }
    }

    private void importSelected() {
        LoaderManager.getInstance(this).initLoader(SAVE_CONTACTS_LOADER_ID, null, this).forceLoad();
        finish();
    }


    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
