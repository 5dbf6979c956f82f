/*
 * Three horizontal alignment values with no fields or behavior.
 */
package call.recorder.callrecorder.commons.materialdialogs;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT;
}
