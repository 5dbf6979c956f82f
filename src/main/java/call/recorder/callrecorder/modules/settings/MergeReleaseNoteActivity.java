/*
 * Shows the text passed in the "content" intent extra, with a close button that finishes the
 * activity.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;

public class MergeReleaseNoteActivity extends AppCompatActivity {

    private String content;

    private TextView contentView;   //内容

    private ImageView closeButton;  //关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_release_note);

        // A missing extra gives null, which TextView.setText shows as empty text.
        content = getIntent().getStringExtra("content");

        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
