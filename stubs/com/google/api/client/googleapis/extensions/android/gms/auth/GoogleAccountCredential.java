// Stands in for com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
// (google-api-client-android), which is not served here. It names the signed-in Google account
// for the local Drive replacement (com.google.api.services.drive.Drive); no token is fetched.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

/**
 * The account a Drive service works for.
 */
public class GoogleAccountCredential {
    private final Context context;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    /**
     * The local store fetches no token, so the scopes are not kept.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null when no account was selected.
     */
    public String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }
}
