// The one screen of the sign-in stand-in for FirebaseUI Auth and Google Sign-In (neither served
// here). Built in code, without app resources: a name, an email and a "Sign in" button. Back
// leaves with RESULT_CANCELED and no data. "Sign in" stores the local user (see SignInStandIn) and
// returns RESULT_OK with the name, email and ID token that IdpResponse and
// GoogleSignIn.getSignedInAccountFromIntent read; without a network connection it returns
// RESULT_CANCELED with an error code instead, as the real flows do.
//   mode auth_ui (AuthUI's sign-in intent): signs the Firebase user in, and the Google account too,
//                as a sign-in with the Google provider does.
//   mode google  (GoogleSignInClient.getSignInIntent): signs the Google account in and grants it the
//                scopes the GoogleSignInOptions asked for.
//   mode grant   (GoogleSignIn.requestPermissions): shows the signed-in account and grants it the
//                asked scopes.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Arrays;

public class SignInStandInActivity extends Activity {
    public static final String EXTRA_MODE = "stand_in_mode";
    public static final String EXTRA_THEME = "stand_in_theme";
    public static final String EXTRA_PROVIDERS = "stand_in_providers";
    public static final String EXTRA_SCOPES = "stand_in_scopes";
    public static final String EXTRA_ID_TOKEN_REQUESTED = "stand_in_id_token_requested";
    public static final String EXTRA_NAME = "stand_in_name";
    public static final String EXTRA_EMAIL = "stand_in_email";
    public static final String EXTRA_ID_TOKEN = "stand_in_id_token";
    public static final String EXTRA_ERROR = "stand_in_error";
    public static final String MODE_AUTH_UI = "auth_ui";
    public static final String MODE_GOOGLE = "google";
    public static final String MODE_GRANT = "grant";

    private String mode;
    private EditText name;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        mode = getIntent().getStringExtra(EXTRA_MODE);
        if (mode == null) {
            mode = MODE_AUTH_UI;
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(20);
        if (MODE_GRANT.equals(mode)) {
            title.setText("Allow access to " + Arrays.toString(getIntent().getStringArrayExtra(EXTRA_SCOPES)));
        } else if (MODE_GOOGLE.equals(mode)) {
            title.setText("Sign in with Google");
        } else {
            title.setText("Sign in with " + Arrays.toString(getIntent().getStringArrayExtra(EXTRA_PROVIDERS)));
        }
        root.addView(title);

        name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        root.addView(name);

        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);

        // Access is granted to the account that is signed in: its name and email stay as they are.
        if (MODE_GRANT.equals(mode)) {
            name.setText(getIntent().getStringExtra(EXTRA_NAME));
            email.setText(getIntent().getStringExtra(EXTRA_EMAIL));
            name.setEnabled(false);
            email.setEnabled(false);
        }

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        root.addView(signIn);

        setContentView(root);
    }

    private void signIn() {
        String userName = name.getText().toString().trim();
        String userEmail = email.getText().toString().trim();
        if (userName.isEmpty()) {
            name.setError("Enter a name");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            email.setError("Enter an email address");
            return;
        }
        if (!isConnected()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR,
                    MODE_AUTH_UI.equals(mode) ? ErrorCodes.NO_NETWORK : CommonStatusCodes.NETWORK_ERROR));
            finish();
            return;
        }

        SharedPreferences prefs = SignInStandIn.prefs(this);
        Intent result = new Intent().putExtra(EXTRA_NAME, userName).putExtra(EXTRA_EMAIL, userEmail);
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        if (MODE_GRANT.equals(mode)) {
            SignInStandIn.grantScopes(prefs, userEmail, scopes);
            result.putExtra(EXTRA_ID_TOKEN, prefs.getString("google_id_token", null));
        } else if (MODE_GOOGLE.equals(mode)) {
            boolean idToken = getIntent().getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false);
            result.putExtra(EXTRA_ID_TOKEN, SignInStandIn.signInGoogle(prefs, userName, userEmail, idToken));
            SignInStandIn.grantScopes(prefs, userEmail, scopes);
        } else {
            SignInStandIn.signInUser(prefs, userName, userEmail, false);
            SignInStandIn.signInGoogle(prefs, userName, userEmail, true);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
