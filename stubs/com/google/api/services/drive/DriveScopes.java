// Stand-in for the Drive v3 client's com.google.api.services.drive.DriveScopes (google-api-services-drive,
// not served): the OAuth scope names.
package com.google.api.services.drive;

public class DriveScopes {

    public static final String DRIVE = "https://www.googleapis.com/auth/drive";
    public static final String DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";

    private DriveScopes() {
    }
}
