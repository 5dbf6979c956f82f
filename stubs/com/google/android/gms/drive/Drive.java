// Stand-in for the legacy Google Drive Android API's com.google.android.gms.drive.Drive
// (play-services-drive, withdrawn, not served): only the two scope constants the app requests at sign-in.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
