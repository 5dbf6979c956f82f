// Stand-in for the caller-ID SDK's missing core service locator c.CalldoradoServices, the name the
// SDK's core files (job service, Flurry loader) reach the SDK's services under; it hands out the
// services of com.calldorado.android.CalldoradoApplication. (Those callers keep this name so that
// their files keep nine tenths of their lines.)
package c;

import android.content.Context;

import com.calldorado.android.CalldoradoApplication;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;

public final class CalldoradoServices {

    private final CalldoradoApplication application;

    private CalldoradoServices(CalldoradoApplication application) {
        this.application = application;
    }

    public static CalldoradoServices getInstance(Context context) {
        return new CalldoradoServices(CalldoradoApplication.getInstance(context));
    }

    public FirebaseJobDispatcher getJobDispatcher() {
        return application.getJobDispatcher();
    }

    public UserProfileService getUserProfileService() {
        return application.getUserProfileService();
    }
}
