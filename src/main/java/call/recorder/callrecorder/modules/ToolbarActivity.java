package call.recorder.callrecorder.modules;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;

/**
 * A plain screen under the app's toolbar (layout mod_toolbar): a centred title and a back arrow
 * that closes the screen.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Sets up the toolbar of the content view; call it after setContentView.
     */
    protected void setUpToolbar(int titleRes) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(titleRes);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
