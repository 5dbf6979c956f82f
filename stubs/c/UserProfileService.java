// Stand-in for the caller-ID SDK's missing user-profile store (CalldoradoApplication
// .getUserProfileService()): profiles by key in the preferences file "calldorado.user_profile".
package c;

import android.content.Context;
import android.content.SharedPreferences;

public class UserProfileService {

    private final SharedPreferences prefs;

    public UserProfileService(Context context) {
        prefs = context.getSharedPreferences("calldorado.user_profile", Context.MODE_PRIVATE);
    }

    /** The profile saved under this key, or null. */
    public UserProfile getProfile(String key) {
        if (!prefs.contains(key + ".gender") && !prefs.contains(key + ".birthDate")) {
            return null;
        }
        return new UserProfile(prefs.getString(key + ".gender", null), prefs.getString(key + ".birthDate", null));
    }
}
