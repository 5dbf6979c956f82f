package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;

/** The survey after the tenth recording played (started by the players as below). */
@RunWith(RobolectricTestRunner.class)
public class QualityFeedbackActivityTest {

    private static final String HOST = "acr.host." + BackendServer.SURVEY_QUALITY_HOST;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Before
    public void setUp() {
        BackendServer.shared().install().store().reset();
    }

    private QualityFeedbackActivity answer(String text) {
        QualityFeedbackActivity survey = Robolectric.buildActivity(QualityFeedbackActivity.class,
                new Intent(app, QualityFeedbackActivity.class)).setup().get();
        View submit = survey.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        survey.findViewById(R.id.rb_answer3).performClick();
        ((EditText) survey.findViewById(R.id.et_fill_blank_msg)).setText(text);
        submit.performClick();
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.loading_pb).getVisibility());
        return survey;
    }

    @Test
    public void theAnswersGoToTheServerAndTheSurveyCloses() {
        QualityFeedbackActivity survey = answer("the \"other\" side is quiet");
        AppStart.waitUntil("answer", survey::isFinishing);
        assertEquals(app.getString(R.string.text_survey_succeed), ShadowToast.getTextOfLatestToast());
        List<BackendStore.Survey> surveys = BackendServer.shared().store().surveys();
        assertEquals(1, surveys.size());
        assertEquals(BackendServer.SURVEY_QUALITY_HOST, surveys.get(0).host);
        assertEquals("[{\"title\":\"" + app.getString(R.string.text_quality_feedback_title) + "\",\"content\":\""
                + app.getString(R.string.text_quality_feedback_option_title3) + "\"},{\"title\":\""
                + app.getString(R.string.text_quality_feedback_fill_blank) + "\",\"content\":\"the \\u0027other\\u0027 side is quiet\"}]",
                surveys.get(0).fields.get("answers"));
        assertEquals(app.getPackageName(), surveys.get(0).fields.get("package"));
    }

    @Test
    public void aRefusedSurveyShowsAnErrorAndCanBeSentAgain() {
        System.setProperty(HOST, BackendServer.shared().baseUrl() + "/gone");
        QualityFeedbackActivity screen;
        try {
            screen = answer("first try");
            AppStart.waitUntil("refusal", () -> screen.findViewById(R.id.tv_submit).isEnabled());
        } finally {
            BackendServer.shared().install();
        }
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.text_survey_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_pb).getVisibility());
        assertTrue(BackendServer.shared().store().surveys().isEmpty());

        ((EditText) screen.findViewById(R.id.et_fill_blank_msg)).setText("second try");
        screen.findViewById(R.id.tv_submit).performClick();
        AppStart.waitUntil("answer", screen::isFinishing);
        String answers = BackendServer.shared().store().surveys().get(0).fields.get("answers");
        assertTrue(answers, answers.endsWith("\"content\":\"second try\"}]"));
        assertFalse(answers, answers.contains("first try"));
    }
}
