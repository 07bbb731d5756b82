// Stands in for com.google.api.services.drive.DriveScopes of the Google Drive v3 client
// (google-api-services-drive), which is not served here. Only the scope the app asks for.
package com.google.api.services.drive;

/**
 * OAuth 2.0 scopes of the Drive API.
 */
public class DriveScopes {
    /** Files in the application's own hidden folder (space "appDataFolder"). */
    public static final String DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";
}
