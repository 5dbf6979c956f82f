/*
 * Checked exception with an optional message; callers must declare or catch it.
 */
package com.welveren.google.drive;

public class DriveException extends Exception {

    public DriveException() {
        super();
    }

    public DriveException(String message) {
        super(message);
    }
}
