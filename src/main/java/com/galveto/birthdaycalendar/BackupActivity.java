/*
 * Backs up the user's people (name, birth date, optional email, phone, image and linked ids) as
 * AES-encrypted JSON in a local file, can copy that file into the Google Drive app-data folder,
 * and restores from the local file, from Drive or from a picked document. onCreate computes the
 * storage paths, registers LiveData observers that redraw progress bars, last-backup times and the
 * restore source, and reads the time of the last local backup; a signed-in account with Drive
 * scope then triggers a read of the Drive file's modified time. Backup runs getJSON,
 * saveBackupData, writeStream and taskUploadFileToDrive; restore runs readJsonFromStream,
 * parseJson and restoreBackupFromJSON. The fields last_backup_local, last_backup_drive, driveFile
 * and restorePath are shared state: updateViewRestorePath picks the newer backup and onRestoreData
 * follows that choice. Drive network calls go through one single-thread executor, so they run one
 * after another.
 */
package com.galveto.birthdaycalendar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.backup.BackupString;
import com.galveto.birthdaycalendar.utils.backup.PersonFull;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {
    /**
     * Appended to the base storage folder chosen in onCreate; the local backup file lives directly
     * inside this folder.
     */
    private final static String BACKUP_DIRECTORY        = "/Backup";
    private final static String BACKUP_FILE             = "birthdays_backup";
    /**
     * Name of the local copy written by downloadBackupFromDrive, kept apart from BACKUP_FILE so a
     * Drive download does not overwrite the local backup.
     */
    private final static String BACKUP_FILE_DRIVE       = BACKUP_FILE + "_drive";
    /**
     * JSON keys of the backup format; NAME is used both for a person and for each linked-id entry,
     * so both readers and writers must keep these keys in step.
     */
    private final static String NAME                    = "name";
    private final static String DOB                     = "dob";
    private final static String PERSONS_ARRARY          = "Persons";
    private final static String LAST_UPDATE             = "LastUpdate";
    private final static String EMAIL                   = "email";
    private final static String PHONE                   = "phone";
    private final static String IMAGE                   = "image";
    private final static String LINKED_IDS              = "linkedIds";
    private final static String LINKED_TYPE             = "type";
    private final static String LINKED_ID               = "id";
    /**
     * Permission request codes; onRequestPermissionsResult uses them to know whether to continue
     * with a backup or a restore once storage access is granted.
     */
    private final static int MY_PERMISSIONS_REQUEST_BACKUP  = 323;
    private final static int MY_PERMISSIONS_REQUEST_RESTORE = 324;
    private final static int MY_PERMISSION_REQUEST_FILE     = 325;
    private final static String AES                     = "AES";
    /**
     * The 32 characters become 32 bytes through ISO-8859-1, giving a 256-bit AES key; writeStream
     * and readJsonFromStream both build the key from this value, so changing it leaves every
     * existing backup undecryptable and readJsonFromFile then returns an empty string.
     */
    private final static String KEY                     = "YOUR_32_CHARACTER_AES_KEY_HERE!!";

    /**
     * Filled by the repository observer in onCreate; it stays null until the first emission, which
     * onBackupData checks before building JSON.
     */
    List<PersonDetails> personDetails;
    private AdView adView;
    /**
     * True while a local backup or a sign-in is running; both observers registered on it in
     * onCreate redraw the view, and onBackupData and onRestoreData return early while it is true.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * True while a Drive listing, upload or download runs; its observer swaps the Drive time text
     * for a progress bar.
     */
    private final MutableLiveData<Boolean> loadingDrive = new MutableLiveData<>(false);

    /**
     * Static, yet reassigned on every onCreate from the current context, so the value always
     * matches the running Android version.
     */
    private static String LOCAL_BACKUP_FOLDER_PATH;
    private static String LOCAL_BACKUP_FILE_PATH;
    /**
     * Holds either a local file path or one of two display strings, select_file or google_drive;
     * onRestoreData compares it against those strings to decide where to restore from.
     */
    private String restorePath = "";
    /**
     * Null means no backup of that kind is known; updateViewRestorePath and the observers treat
     * null as "never".
     */
    private Calendar last_backup_local;
    private Calendar last_backup_drive;
    ScrollView scrollView;

    private LinearProgressIndicator linearProgressIndicator;
    private LinearProgressIndicator driveLinearProgressIndicator;
    PersonDataRepository personDataRepository;

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        setContentView(R.layout.activity_backup);

        scrollView = findViewById(R.id.backup_scrollview);

        // From Android 11 the app-specific external folder is used, which needs no storage
        // permission; earlier versions use a folder named after the app on shared external
        // storage, which is why setFilesWritePermission asks for WRITE_EXTERNAL_STORAGE there.
        // Either way the file ends up as <base>/Backup/birthdays_backup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LOCAL_BACKUP_FOLDER_PATH = getApplicationContext()
                    .getExternalFilesDir("") + BACKUP_DIRECTORY;
        } else {
            LOCAL_BACKUP_FOLDER_PATH = Environment.getExternalStorageDirectory()
                    + java.io.File.separator + getString(R.string.app_name) + BACKUP_DIRECTORY;
        }
        LOCAL_BACKUP_FILE_PATH = LOCAL_BACKUP_FOLDER_PATH + java.io.File.separator + BACKUP_FILE;

        linearProgressIndicator = findViewById(R.id.backup_loading);
        driveLinearProgressIndicator = findViewById(R.id.backup_loading_drive);

        // Shows or hides the local progress bar and recomputes the restore source each time
        // loading changes, so a finished backup is reflected immediately.
        loading.observe(this, aBoolean -> {
            if (aBoolean)
                linearProgressIndicator.setVisibility(View.VISIBLE);
            else
                linearProgressIndicator.setVisibility(View.GONE);

            updateViewRestorePath();
        });

        TextView txt_last_backup_local = findViewById(R.id.txt_last_backup_local);
        TextView txt_last_backup_drive = findViewById(R.id.txt_last_backup_drive);
        // A second observer on the same LiveData redraws the local backup time; on Android 11 and
        // later, once a local backup is known, it also reveals the warning and the export button
        // that copies the file out through the document picker.
        loading.observe(this, aBoolean -> {
            // Update view
            if (last_backup_local == null) {
                txt_last_backup_local.setText(R.string.never);
            } else {
                txt_last_backup_local.setText(last_backup_local.getTime().toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    findViewById(R.id.backup_warning).setVisibility(View.VISIBLE);
                    findViewById(R.id.backup_export).setVisibility(View.VISIBLE);
                    findViewById(R.id.backup_export).setOnClickListener(view -> onBackupExport());
                }
            }
        });
        // While Drive work runs the time text is hidden behind the Drive progress bar; when it
        // ends the bar is hidden and the time (or "never") is shown again.
        loadingDrive.observe(this, aBoolean -> {
            // Update view
            if (aBoolean) {
                txt_last_backup_drive.setVisibility(View.GONE);
                driveLinearProgressIndicator.setVisibility(View.VISIBLE);
            } else {
                if (last_backup_drive == null) {
                    txt_last_backup_drive.setText(R.string.never);
                } else {
                    txt_last_backup_drive.setText(last_backup_drive.getTime().toString());
                }
                driveLinearProgressIndicator.setVisibility(View.GONE);
                txt_last_backup_drive.setVisibility(View.VISIBLE);
            }

            updateViewRestorePath();
        });
        // LiveData delivers the initial false to the observers only once the activity is started,
        // after onCreate returns, so the time read here is already in last_backup_local when they
        // first draw.
        readLastLocalBackup();

        personDataRepository = new PersonDataRepository(this);
        // Keeps personDetails in step with the database so a backup always serializes the current
        // list.
        personDataRepository.getPersonList().observe(this, details -> personDetails = details);

        // Both buttons pass through the permission check; the flag picks backup (true) or restore
        // (false) as the action to continue with.
        findViewById(R.id.btn_backup).setOnClickListener(view -> setFilesWritePermission(true));
        findViewById(R.id.btn_restore).setOnClickListener(v -> setFilesWritePermission(false));

        /*
         * Advertisement
         */
        SharedPreferences pref_remove_ads = getSharedPreferences("pref_remove_ads", 0);
        // The banner is added only when the remove-ads preference flag is not set; adView stays
        // null otherwise, which onDestroy checks.
        Boolean adsRemoved = pref_remove_ads.getBoolean("ads_removed", false);
        if (!adsRemoved) {
            LinearLayout backup_ad_layout = findViewById(R.id.backup_ad);
            adView = new AdView(this, getString(R.string.ads_id_backup), AdSize.BANNER_HEIGHT_50);
            backup_ad_layout.addView(adView);
            adView.loadAd();
        }

        // Null when nobody has signed in; updateViewGoogleAccount also starts reading the Drive
        // backup when the Drive scope is already granted.
        googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        updateViewGoogleAccount();
        // A signed-in account without the drive.appdata scope is asked for it (answered under
        // REQUEST_CODE_SCOPE); a signed-in account that already has it gets no action; with no
        // account the sign-in flow starts.
        findViewById(R.id.ll_google_account).setOnClickListener(v -> {
            if (googleSignInAccount != null) {
                if (!GoogleSignIn.hasPermissions(googleSignInAccount, new Scope(DriveScopes.DRIVE_APPDATA)))
                    GoogleSignIn.requestPermissions(BackupActivity.this,
                            REQUEST_CODE_SCOPE,
                            googleSignInAccount,
                            new Scope(DriveScopes.DRIVE_APPDATA));
            } else {
                requestSignIn();
            }
        });

        // A file picked here is restored at once in handleRestoreBackupIntent; it is not stored in
        // restorePath.
        findViewById(R.id.restore_file_path).setOnClickListener(v -> onClickRestoreFilePath());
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same single scope as the one requested at sign-in; GoogleAccountCredential uses it to get
     * OAuth tokens for the Drive client.
     */
    private final static List<String> SCOPES = Collections.singletonList(DriveScopes.DRIVE_APPDATA);
    private final static int REQUEST_CODE_SIGN_IN = 1;
    private final static int REQUEST_CODE_SCOPE   = 19;
    private Drive driveService;
    /**
     * Static, so all instances of this activity share one worker thread and Drive requests are
     * handled strictly in submission order.
     */
    private final static Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private GoogleSignInAccount googleSignInAccount;

    /**
     * Email, an ID token for Firebase and the Drive app-data scope are requested together, so one
     * consent screen covers them; the result comes back under REQUEST_CODE_SIGN_IN.
     */
    private void requestSignIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();

        GoogleSignInClient client =  GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * After the scope grant the account is fetched again so hasPermissions sees the new scope;
     * updateViewGoogleAccount then reads the Drive backup.
     */
    private void handleScopeRequestResult(Intent resultData) {
        googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        updateViewGoogleAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        // Results with a non-OK code or with null data are ignored for every request code; super
        // is always called afterwards.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
            case REQUEST_CODE_SCOPE:
                if (resultCode == RESULT_OK && resultData != null) {
                    handleScopeRequestResult(resultData);
                }
                break;
            case REQUEST_CREATE_DOCUMENT:
                // The result data contains a URI for the document or directory that
                // the user selected.
                if (resultCode == RESULT_OK) {
                    // Perform operations on the document using its URI.
                    if (resultData != null)
                        handleCreateBackupIntent(resultData);
                }
                break;
            case REQUEST_OPEN_DOCUMENT:
                if (resultCode == RESULT_OK) {
                    if (resultData != null)
                        handleRestoreBackupIntent(resultData);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Handles the {@code result} of a completed user sign-in.
     */
    private void handleSignInResult(Intent result) {
        // Setting loading blocks backup and restore until sign-in ends; it is cleared on a failed
        // account lookup and after Firebase sign-in, whether that succeeds or fails.
        loading.postValue(true);
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(googleAccount -> {
            googleSignInAccount = googleAccount;
            AuthCredential credential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(task -> {
                        loading.postValue(false);
                        updateViewGoogleAccount();
                    });
        }).addOnFailureListener(exception -> loading.postValue(false));
    }

    /**
     * Shows one of three states: no account, account lacking the Drive scope, or the account
     * email, in which case the Drive backup time is also refreshed.
     */
    private void updateViewGoogleAccount() {
        TextView account = findViewById(R.id.backup_google_account);
        if (googleSignInAccount == null) {
            account.setText(R.string.fui_sign_in_with_google);
        } else {
            if (GoogleSignIn.hasPermissions(googleSignInAccount, new Scope(DriveScopes.DRIVE_APPDATA))) {
                account.setText(googleSignInAccount.getEmail());
                readLastDriveBackup();
            } else {
                account.setText(R.string.drive_access_required);
            }
        }
    }


    /**
     * Below Android 11 without the storage permission the request is made and the action resumes
     * in onRequestPermissionsResult; otherwise the action runs straight away.
     */
    private void setFilesWritePermission(boolean backup){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (backup) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_BACKUP);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_RESTORE);
            }
        } else {
            if (backup)
                onBackupData();
            else
                onRestoreData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for exactly one permission; a
        // denial leaves the action undone with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == MY_PERMISSIONS_REQUEST_BACKUP)
                onBackupData();
            else if (requestCode == MY_PERMISSIONS_REQUEST_RESTORE)
                onRestoreData();
        }
    }

    /**
     * An empty or not-yet-loaded list shows backup_no_data instead of writing an empty backup.
     */
    private void onBackupData() {
        if (loading.getValue() != null && loading.getValue())
            return;

        if (personDetails != null && personDetails.size() != 0) {
            saveBackupData(getJSON(personDetails));
        } else {
            showSnackBar(R.string.backup_no_data);
        }
    }

    /**
     * An empty path or the select_file text means no backup is known; the google_drive text means
     * download from Drive; any other value is treated as a local file path.
     */
    private void onRestoreData() {
        if (loading.getValue() != null && loading.getValue())
            return;

        if (restorePath.equals("") || restorePath.equals(getString(R.string.select_file)))
            showSnackBar(R.string.backup_not_found);
        else if (restorePath.equals(getString(R.string.google_drive)))
            downloadBackupFromDrive();
        else
            restoreBackupFromFile(restorePath);
    }

    private static final int REQUEST_CREATE_DOCUMENT = 31;

    // Export File
    private void onBackupExport() {
        // The system picker lets the user choose where to save, proposing BACKUP_FILE as the name;
        // the chosen URI comes back under REQUEST_CREATE_DOCUMENT.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, BACKUP_FILE);
        startActivityForResult(intent, REQUEST_CREATE_DOCUMENT);
    }

    private void handleCreateBackupIntent(Intent resultData) {
        try {
            Uri uri = resultData.getData();
            if (uri == null)
                throw new Exception("Unable to create File");
            // The local backup is decrypted by readJsonFromFile and encrypted again by writeStream
            // into the chosen document, so the exported file has the same format as the local one;
            // if the local file is missing or unreadable the JSON is an empty string.
            FileOutputStream outputStream = (FileOutputStream) getContentResolver().openOutputStream(uri);
            String json = readJsonFromFile(LOCAL_BACKUP_FILE_PATH);
            writeStream(outputStream, json);
            showSnackBar("Export Completed");
        } catch (Exception e) {
            // Every failure, including a missing URI, ends as a snackbar showing the exception
            // message.
            showSnackBar(e.getMessage());
        }
    }

    // Import File
    private static final int REQUEST_OPEN_DOCUMENT = 32;

    private void onClickRestoreFilePath() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
    }

    /**
     * The picked document is decrypted and its people inserted at once; try-with-resources closes
     * the input stream even when parsing fails.
     */
    private void handleRestoreBackupIntent(Intent resultData) {
        try {
            Uri uri = resultData.getData();
            if (uri == null)
                throw new Exception("Unable to restore");
            try (FileInputStream inputStream = (FileInputStream) getContentResolver().openInputStream(uri)) {
                restoreBackupFromJSON(readJsonFromStream(inputStream));
            }
        } catch (Exception e) {
            showSnackBar(e.getMessage());
        }
    }

    /**
     * The newer backup wins, and a tie goes to the local file because the comparison is strict:
     * with both times at 1000 ms the local path is chosen; with Drive at 2000 and local at 1000
     * Drive is chosen.
     */
    private void updateViewRestorePath() {
        if (last_backup_drive == null && last_backup_local == null) {
            restorePath = getString(R.string.select_file);
        } else if (last_backup_drive == null) {
            restorePath = LOCAL_BACKUP_FILE_PATH;
        } else if (last_backup_local == null) {
            restorePath = getString(R.string.google_drive);
        } else {
            if (last_backup_drive.getTimeInMillis() > last_backup_local.getTimeInMillis()) {
                restorePath = getString(R.string.google_drive);
            } else {
                restorePath = LOCAL_BACKUP_FILE_PATH;
            }
        }

        TextView txt_restore_path = findViewById(R.id.txt_restore_path);
        txt_restore_path.setText(restorePath);
    }

    /**
     * The transformation names only the algorithm, so mode and padding are the provider's
     * defaults, and readJsonFromStream must build its cipher the same way to read the result back.
     */
    private void writeStream(FileOutputStream fout, String json) throws
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        SecretKey secKey = new SecretKeySpec(KEY.getBytes(StandardCharsets.ISO_8859_1), AES);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, secKey);

        CipherOutputStream cipheros = new CipherOutputStream(fout, cipher);

        cipheros.write(json.getBytes(StandardCharsets.UTF_8));
        cipheros.flush();
        // Closing the cipher stream writes the final padded block and also closes the underlying
        // file stream; without it the last block would be missing and decryption would fail.
        cipheros.close();
    }

    /**
     * Creates the folder and file when needed and overwrites the file with encrypted JSON; the
     * backup time is the LastUpdate value stamped by getJSON, so the recorded local and Drive
     * times match the file content.
     */
    private void saveBackupData(BackupString backupString) {
        try {
            loading.postValue(true);
            java.io.File backupFolder = new java.io.File(LOCAL_BACKUP_FOLDER_PATH);
            if (!backupFolder.exists()) {
                if (!backupFolder.mkdirs())
                    throw new Exception("Unable to create Folder");
            }
            java.io.File backupFile = new java.io.File(LOCAL_BACKUP_FILE_PATH);
            if (!backupFile.exists()) {
                if (!backupFile.createNewFile())
                    throw new Exception("Unable to create File");
            }

            // Opening without append truncates the file, so each backup replaces the previous one.
            FileOutputStream fos = new FileOutputStream(backupFile);
            writeStream(fos, backupString.Json);

            Calendar backupCalender = Calendar.getInstance();
            backupCalender.setTimeInMillis(backupString.Time);
            // With Drive access the file is uploaded too: the local time is set whether the upload
            // succeeds or fails, the Drive time only on success, and both loading flags are
            // cleared at the end, which makes the observers redraw times and the restore source.
            if (googleSignInAccount != null && GoogleSignIn.hasPermissions(googleSignInAccount, new Scope(DriveScopes.DRIVE_APPDATA))) {
                driveLinearProgressIndicator.setIndeterminate(true);
                loadingDrive.postValue(true);
                taskUploadFileToDrive(backupFile, backupCalender)
                        .addOnSuccessListener(googleDriveFileHolder -> {
                            // Upload returns only the id because of setFields("id"); keeping it
                            // makes the next upload an update of the same Drive file and gives
                            // downloadBackupFromDrive its id.
                            driveFile = googleDriveFileHolder;
                            last_backup_local = backupCalender;
                            last_backup_drive = backupCalender;
                            showSnackBar(R.string.backup_complete);
                        })
                        .addOnFailureListener(e -> {
                            last_backup_local = backupCalender;
                            showSnackBar(e.getMessage());
                        })
                        .addOnCompleteListener(task -> {
                            loading.postValue(false);
                            loadingDrive.postValue(false);
                        });
            } else {
                // Without Drive access only the local time is updated before loading is cleared.
                last_backup_local = backupCalender;
                loading.postValue(false);
                showSnackBar(R.string.backup_complete);
            }

        } catch (Exception e) {
            showSnackBar(e.getMessage());
            loading.postValue(false);
        }
    }

    /**
     * Decrypts the local file and reads its LastUpdate value; an empty result clears
     * last_backup_local, while a parse error is logged and leaves the field as it was.
     */
    private void readLastLocalBackup() {
        String jsonString = readJsonFromFile(LOCAL_BACKUP_FILE_PATH);
        if (jsonString.isEmpty()) {
            last_backup_local = null;
        } else {
            try {
                JSONObject bkp = new JSONObject(jsonString);
                long lastUpdate = bkp.getLong(LAST_UPDATE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastUpdate);
                last_backup_local = cal;
            } catch (Exception e) {
                Log.e("json_restore", e.toString());
            }
        }
    }

    /**
     * The bar is indeterminate because listing reports no progress; a null result leaves
     * last_backup_drive unchanged, and clearing loadingDrive at the end redraws the time and the
     * restore source.
     */
    private void readLastDriveBackup() {
        driveLinearProgressIndicator.setIndeterminate(true);
        loadingDrive.postValue(true);
        taskReadLastDriveBackup().addOnSuccessListener(file -> {
            if (file != null) {
                driveFile = file;
                Calendar cal = Calendar.getInstance();
                // The upload set the Drive modifiedTime to the backup's LastUpdate, so after a
                // joint backup the Drive and local times are equal and updateViewRestorePath
                // prefers the local file.
                cal.setTimeInMillis(driveFile.getModifiedTime().getValue());
                last_backup_drive = cal;
            }
        })
                .addOnFailureListener(e -> {
                    showSnackBar(e.getMessage());
                })
                .addOnCompleteListener(task -> {
                    loadingDrive.postValue(false);
                });
    }


    /**
     * Lists the app-data folder with only id, name and modifiedTime fields and returns the first
     * file named BACKUP_FILE, or null when there is none.
     */
    private Task<File> taskReadLastDriveBackup() {
        return Tasks.call(EXECUTOR, () -> {
            initDrive();
            try {
                FileList fileList = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("files(id,name,modifiedTime)")
                        .execute();
                for (File file : fileList.getFiles()) {
                    if (file.getName().equals(BACKUP_FILE)) {
                        return file;
                    }
                }
                return null;
            } catch (Exception e) {
                // Rethrowing fails the Task, so the caller's failure listener shows the message.
                throw e;
            }
        });
    }

    /**
     * Built once per activity instance and reused afterwards; it needs a non-null
     * googleSignInAccount because the credential is bound to that account.
     */
    private void initDrive() {
        if (driveService == null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(this, SCOPES);
            credential.setSelectedAccount(googleSignInAccount.getAccount());
            driveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName(getString(R.string.app_full_name))
                    .build();
        }
    }

    private File driveFile;

    /**
     * Creates the Drive file when driveFile is still null, otherwise updates the known file's
     * content and metadata; parents are set only on creation so the file goes into the app-data
     * folder.
     */
    private Task<File> taskUploadFileToDrive(java.io.File backupFile, Calendar modifiedTime) {
        return Tasks.call(EXECUTOR, () -> {
                    initDrive();

                    // File's metadata.
                    File file = new File();
                    file.setName(BACKUP_FILE);

                    // Set the parent folder.
                    if (driveFile == null)
                        file.setParents(Collections.singletonList("appDataFolder"));

                    FileContent mediaContent =
                            new FileContent("application/octet-stream", backupFile);

                    // Stores the backup time as the Drive modifiedTime, which readLastDriveBackup
                    // later reads back as the Drive backup time.
                    file.setModifiedTime(new DateTime(modifiedTime.getTime()));

                    if (driveFile == null) {
                        return driveService.files().create(file, mediaContent)
                                .setFields("id")
                                .execute();
                    } else {
                        return driveService.files().update(driveFile.getId(), file, mediaContent)
                                .setFields("id")
                                .execute();
                    }
                }
        );
    }


    /**
     * Needs driveFile from an earlier listing or upload; the file is downloaded into
     * BACKUP_FILE_DRIVE with a determinate progress bar and, once the download is complete,
     * restored by restoreBackupFromFile.
     */
    private void downloadBackupFromDrive() {
        try {
            initDrive();

            driveLinearProgressIndicator.setIndeterminate(false);
            loadingDrive.postValue(true);
            String FILE_PATH = LOCAL_BACKUP_FOLDER_PATH + java.io.File.separator + BACKUP_FILE_DRIVE;
            new java.io.File(LOCAL_BACKUP_FOLDER_PATH).mkdirs();
            // The FileOutputStream already creates the file, so the exists check below normally
            // finds it.
            FileOutputStream outputStream = new FileOutputStream(FILE_PATH);
            java.io.File file = new java.io.File(FILE_PATH);
            if (!file.exists()) {
                if (!file.createNewFile())
                    showSnackBar("Unable to create local file");
            }

            Drive.Files.Get fileDownloader = driveService.files().get(driveFile.getId());
            MediaHttpDownloader downloader = fileDownloader.getMediaHttpDownloader();
            downloader.setProgressListener(mediaHttpDownloader -> {
                Log.e("backup EEE", mediaHttpDownloader.getProgress() + " " + mediaHttpDownloader.getDownloadState());
                try {
                    // Progress is a fraction from 0 to 1 and is scaled to percent: 0.42 becomes
                    // 42.
                    driveLinearProgressIndicator.setProgress((int) (mediaHttpDownloader.getProgress() * 100));
                } catch (Exception e) {
                    // do nothing
                }

                if (mediaHttpDownloader.getDownloadState() == MediaHttpDownloader.DownloadState.MEDIA_COMPLETE) {
                    restoreBackupFromFile(FILE_PATH);
                    loadingDrive.postValue(false);
                }
            });
            
            // The download runs on the Drive executor, and the finally block closes the stream
            // whether it succeeds or fails; a failure shows its message and hides the Drive
            // progress bar.
            Tasks.call(EXECUTOR, () -> {
                try {
                    fileDownloader.executeMediaAndDownloadTo(outputStream);
                } finally {
                    outputStream.close();
                }
                return null;
            }).addOnFailureListener(e -> {
                showSnackBar(e.getMessage());
                loadingDrive.postValue(false);
            });
        } catch (Exception e) {
            // An exception while setting up, for example with no driveFile known, only hides the
            // Drive progress bar and shows no message.
            loadingDrive.postValue(false);
        }
    }

    /**
     * Anchored to the scroll view; if the snackbar cannot be made, a toast shows the same text.
     */
    private void showSnackBar(int msgRes) {
        try {
            Snackbar.make(scrollView, msgRes, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
        }
    }

    private void showSnackBar(String msg) {
        try {
            Snackbar.make(scrollView, msg, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each person becomes an object with name and dob, plus email and phone only when neither
     * empty nor ";", a Base64 image when present and a linkedIds array of type, name and id. A
     * person whose fields throw is logged and left out, and the result looks like
     * {"Persons":[...],"LastUpdate":<millis>}, with the same millis also returned in Time.
     */
    private BackupString getJSON(List<PersonDetails> details) {
        JSONObject bkp;
        JSONArray jsonArray = new JSONArray();

        for (PersonDetails detail : details) {
            try {
                bkp = new JSONObject();
                bkp.put(NAME, detail.Name);
                bkp.put(DOB, detail.Birthday);
                if (detail.Email != null && !detail.Email.isEmpty() && !detail.Email.equals(";")) {
                    bkp.put(EMAIL, detail.Email);
                }
                if (detail.Phone != null && !detail.Phone.isEmpty() && !detail.Phone.equals(";")){
                    bkp.put(PHONE, detail.Phone);
                }
                if (detail.Image != null && detail.Image.length > 0) {
                    bkp.put(IMAGE, Base64.encodeToString(detail.Image, Base64.DEFAULT));
                }

                // Linked ids are fetched from the repository for each person during serialization,
                // on the calling thread.
                List<LinkedId> linkedIds = personDataRepository.getLinkedIdList(detail.ID);
                if (linkedIds != null && linkedIds.size() > 0) {
                    JSONArray linkArray = new JSONArray();
                    for (LinkedId linkedId : linkedIds) {
                        JSONObject json = new JSONObject();
                        json.put(LINKED_TYPE, linkedId.type);
                        json.put(NAME, linkedId.Name);
                        json.put(LINKED_ID, linkedId.LinkedId);
                        linkArray.put(json);
                    }
                    bkp.put(LINKED_IDS, linkArray);
                }

                jsonArray.put(bkp);
            } catch (Exception e) {
                Log.e("json_back", e.toString());
            }
        }

        JSONObject jsonPersons = new JSONObject();
        BackupString backupString = new BackupString();
        try {
            jsonPersons.put(PERSONS_ARRARY, jsonArray);

            long lastUpdate = Calendar.getInstance().getTimeInMillis();
            jsonPersons.put(LAST_UPDATE, lastUpdate);

            backupString.Time = lastUpdate;
        } catch (Exception e) {
            Log.e("persons_json_back", e.toString());
        }


        backupString.Json = jsonPersons.toString();


        return backupString;
    }

    /**
     * Returns an empty string when the file is missing or cannot be read or decrypted; callers
     * treat that empty string as "no backup".
     */
    private String readJsonFromFile(String path) {
        java.io.File json = new java.io.File(path);
        String result = "";
        if (json.exists()) {
            try (FileInputStream fin = new FileInputStream(json)) {
                result = readJsonFromStream(fin);
            } catch (Exception e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Decrypts the whole stream into memory through a two-byte buffer, then decodes the bytes
     * strictly as UTF-8. A fresh CharsetDecoder reports malformed input instead of replacing it,
     * so a lone byte 0xE9 throws and the Latin-1 fallback turns it into "é".
     */
    private String readJsonFromStream(FileInputStream fin) throws IOException,
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        StringBuilder line = new StringBuilder();


        SecretKey secKey = new SecretKeySpec(KEY.getBytes(StandardCharsets.ISO_8859_1), AES);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, secKey);

        CipherInputStream cipherin = new CipherInputStream(fin, cipher);

        int len = 0;
        int bufferSize = 2;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[bufferSize];
        while ((len = cipherin.read(buf, 0, bufferSize)) != -1) {
            output.write(buf, 0, len);
        }

        output.flush();

        byte[] encoded = output.toByteArray();

        try {
            line.append(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(encoded)));
        } catch (CharacterCodingException e) {
            // Backups written before UTF-8 hold ISO-8859-1 text.
            line.append(new String(encoded, StandardCharsets.ISO_8859_1));
        }

        output.close();
        cipherin.close();

        return line.toString();
    }

    /**
     * Name and dob are required: a person missing either throws to the outer catch, which ends the
     * loop and returns the people parsed so far. Email, phone, image and linked ids are optional
     * and skipped when absent; invalid JSON gives an empty list.
     */
    private List<PersonFull> parseJson(String jsonString) {
        List<PersonFull> personArrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray jsonArray = jsonObject.getJSONArray(PERSONS_ARRARY);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                Person person = new Person();
                person.Name = json.getString(NAME);
                person.Birthday = json.getString(DOB);

                try {
                    person.Email = json.getString(EMAIL);
                } catch (Exception e) {
                    // do nothing
                }
                try {
                    person.Phone = json.getString(PHONE);
                } catch (Exception e) {
                    // do nothing
                }
                try {
                    String imageStr = json.getString(IMAGE);
                    if (imageStr.length() > 0) {
                        person.Image = Base64.decode(imageStr, Base64.DEFAULT);
                    }
                } catch (Exception e) {
                    // do nothing
                }

                PersonFull personFull = new PersonFull();
                personFull.person = person;

                List<LinkedId> linkedIds = new ArrayList<>();
                try {
                    JSONArray linkArray = json.getJSONArray(LINKED_IDS);
                    if (linkArray.length() > 0) {
                        // A malformed linked-id entry stops the loop for this person but keeps the
                        // links already added.
                        for (int j = 0; j < linkArray.length(); j++) {
                            JSONObject linkedJson = linkArray.getJSONObject(j);
                            LinkedId linkedId = new LinkedId();
                            linkedId.Name = linkedJson.getString(NAME);
                            linkedId.LinkedId = linkedJson.getString(LINKED_ID);
                            linkedId.type = linkedJson.getInt(LINKED_TYPE);

                            linkedIds.add(linkedId);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
                personFull.linkedIds = linkedIds;

                personArrayList.add(personFull);
            }
        } catch (Exception e) {
            Log.e("json_restore", e.toString());
        }

        return personArrayList;
    }

    /**
     * Used for both the local file and the downloaded Drive copy; an empty decrypted result is
     * reported as backup_not_found.
     */
    private void restoreBackupFromFile(String restorePath) {
        Log.e("Backup ", restorePath);
        String jsonString = readJsonFromFile(restorePath);
        if (jsonString.length() == 0) {
            showSnackBar(R.string.backup_not_found);
            return;
        }

        restoreBackupFromJSON(jsonString);
    }

    /**
     * Each person is inserted first and the id returned by insertPerson becomes the PersonID of
     * its linked ids, so the links attach to the new row; the completion message shows even when
     * the list is empty.
     */
    private void restoreBackupFromJSON(String jsonString) {
        List<PersonFull> personFullArrayList = parseJson(jsonString);

        for (PersonFull personFull : personFullArrayList) {
            long id = personDataRepository.insertPerson(personFull.person);
            for (LinkedId linkedId : personFull.linkedIds) {
                linkedId.PersonID = id;
                personDataRepository.insertLinkedId(linkedId);
            }
        }
        showSnackBar(R.string.restore_complete);
    }
}
