// Stand-in for the support library class that Glide 3.7.0 links against (its "provided" dependency on
// support-v4, which can't share the build with androidx). The app never creates one: Glide only tests
// for it, and takes its android.app path for the app's androidx activities.
package android.support.v4.app;

public abstract class FragmentManager {
    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}
