// Stand-in for the caller-ID SDK's missing c.LocationHelper: the last known location and the age
// from a birth date, for ad targeting.
package c;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class LocationHelper {

    private LocationHelper() {
    }

    /** The newest last-known location of any provider, or null (also without location permission). */
    @SuppressWarnings("MissingPermission")
    public static Location getLastLocation(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The date "yyyy-MM-dd" as a Calendar, or null. */
    public static Calendar toCalendar(String birthDate) {
        if (birthDate == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole years from the birth date to today, or -1 if unknown. */
    public static int getAge(Calendar birthDate) {
        if (birthDate == null) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < birthDate.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age < 0 ? -1 : age;
    }
}
