package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.ToolbarActivity;

/**
 * One FAQ entry: the question and its answer, passed by FAQActivity in the "question" and
 * "answer" extras.
 */
public class FAQAnswerActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_answer_layout);

        setUpToolbar(R.string.faq_complete_title);

        TextView questionView = (TextView) findViewById(R.id.question_tv);
        TextView answerView = (TextView) findViewById(R.id.answer_tv);
        questionView.setText(getIntent().getStringExtra("question"));
        answerView.setText(getIntent().getStringExtra("answer"));
    }
}
