package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;

/**
 * One FAQ entry: the question and its answer, passed by FAQActivity in the "question" and
 * "answer" extras.
 */
public class FAQAnswerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_answer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.faq_complete_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView questionView = (TextView) findViewById(R.id.question_tv);
        TextView answerView = (TextView) findViewById(R.id.answer_tv);
        questionView.setText(getIntent().getStringExtra("question"));
        answerView.setText(getIntent().getStringExtra("answer"));
    }
}
