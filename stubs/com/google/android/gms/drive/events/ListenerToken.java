// Stand-in for the legacy Google Drive Android API's com.google.android.gms.drive.events.ListenerToken
// (play-services-drive, withdrawn, not served): the opaque handle of a change listener.
package com.google.android.gms.drive.events;

public interface ListenerToken {
}
