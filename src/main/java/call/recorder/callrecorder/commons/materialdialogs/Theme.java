/*
 * Two appearance choices, light and dark, as a plain enum.
 */
package call.recorder.callrecorder.commons.materialdialogs;

public enum Theme {
    LIGHT,
    DARK
}
