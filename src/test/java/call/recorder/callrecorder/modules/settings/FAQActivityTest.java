package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Test
    public void aQuestionOpensItsAnswer() {
        AppStart.freshProcess();
        MainActivity main = AppStart.launch();
        MainTabs.open(main, 4, MineFragment.class).getView().findViewById(R.id.item_faq).performClick();
        FAQActivity faq = AppStart.follow(main, FAQActivity.class);
        String[] questions = faq.getResources().getStringArray(R.array.faq_question);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answer);
        ListView list = faq.findViewById(R.id.faq_listview);
        assertEquals(questions.length, list.getAdapter().getCount());

        int last = questions.length - 1;
        View row = list.getAdapter().getView(last, null, list);
        assertEquals(questions[last], ((TextView) row.findViewById(R.id.question_tv)).getText().toString());
        list.performItemClick(row, last, last);
        FAQAnswerActivity answer = AppStart.follow(faq, FAQAnswerActivity.class);
        assertEquals(questions[last], ((TextView) answer.findViewById(R.id.question_tv)).getText().toString());
        assertEquals(answers[last], ((TextView) answer.findViewById(R.id.answer_tv)).getText().toString());
    }
}
