// Stand-in for the support library class that Glide 3.7.0 links against (its "provided" dependency on
// support-v4, which can't share the build with androidx). The app never creates one: Glide only tests
// for it, and takes its android.app path for the app's androidx activities.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
    public final FragmentActivity getActivity() {
        return null;
    }

    public final Fragment getParentFragment() {
        return null;
    }

    public final FragmentManager getChildFragmentManager() {
        return null;
    }

    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
