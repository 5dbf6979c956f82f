/*
 * Base fragment that inflates the layout a subclass names and then hands the created view to the
 * subclass for setup. onAttach casts the host to PermissionActivity, so any activity hosting a
 * subclass must extend that class, or attaching fails with a ClassCastException.
 */
package call.recorder.callrecorder.modules;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected PermissionActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = (PermissionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view, savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);
}
