/*
 * Runs two checks on the running app. One asks whether any of its signing certificates has a
 * digest matching one fixed Base64 value; the other asks whether the package manager reports its
 * installer as one of two listed package names.
 */
package call.recorder.callrecorder.commons.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.android.gms.common.util.ArrayUtils;

import java.security.MessageDigest;
import java.util.List;

public class AppIntegrity {
    private static final String[] trustedInstallers = {"com.android.vending", "com.google.android.feedback"};

    /**
     * Each certificate is hashed separately and the first match returns true. Any exception, such
     * as a failed package lookup, yields false. The encoded digest is trimmed so trailing
     * whitespace from the encoder does not break the comparison.
     */
    public static boolean isSignatureValid(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] sigs = pm.getPackageInfo(context.getPackageName(), 64).signatures;
            for (Signature sig : sigs) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                if ("+j5MhX/gO3pmYOEk++siPBZG+AQ=".equals(Base64.encodeToString(md.digest(), 0).trim())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false for a null installer and for any name that is not exactly equal to a listed
     * entry.
     */
    public static boolean isFromTrustedInstaller(Context context) {
        List<String> trustedInstallerList = ArrayUtils.toArrayList(trustedInstallers);
        String installerId = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerId == null || !trustedInstallerList.contains(installerId)) {
            return false;
        }
        return true;
    }
}
