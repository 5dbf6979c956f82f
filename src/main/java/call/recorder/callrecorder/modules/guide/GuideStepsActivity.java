package call.recorder.callrecorder.modules.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.ToolbarActivity;

/**
 * A guide or tip screen of numbered steps (layout activity_guide_steps): a title, the steps and
 * an OK button that closes it. Each subclass names its title and steps.
 */
public abstract class GuideStepsActivity extends ToolbarActivity {

    private final int titleRes;
    private final int stepsRes;

    protected GuideStepsActivity(int titleRes, int stepsRes) {
        this.titleRes = titleRes;
        this.stepsRes = stepsRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_steps);
        setUpToolbar(titleRes);

        TextView stepsText = (TextView) findViewById(R.id.tv_guide_steps);
        stepsText.setText(stepsRes);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
