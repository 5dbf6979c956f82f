package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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
import call.recorder.callrecorder.dao.MmkvPrefs;

/** The two satisfaction surveys; nothing in the app starts them, so they are started here as plain intents. */
@RunWith(RobolectricTestRunner.class)
public class SatisfactionSurveyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File shot = new File(app.getCacheDir(), "shot.png");

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.shared().install().store().reset();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        AppStart.idle();
        return activity;
    }

    private String entry(int title, String content) {
        return "{\"title\":\"" + app.getString(title).replace("'", "\\u0027") + "\",\"content\":\""
                + content.replace("'", "\\u0027") + "\"}";
    }

    private BackendStore.Survey sent(Activity survey) {
        AppStart.waitUntil("answer", survey::isFinishing);
        assertEquals(app.getString(R.string.text_survey_succeed), ShadowToast.getTextOfLatestToast());
        List<BackendStore.Survey> surveys = BackendServer.shared().store().surveys();
        assertEquals(1, surveys.size());
        return surveys.get(0);
    }

    /** The not-logged-in survey with a screenshot picked (as the picker returns it) into slot 2 and option 4 chosen. */
    private NotLoginSatisfactionSurveyActivity screenshotPicked() {
        NotLoginSatisfactionSurveyActivity survey = start(NotLoginSatisfactionSurveyActivity.class);
        survey.findViewById(R.id.iv_add2).performClick();
        Intent pick = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(survey).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.iv_screenshot2).getVisibility());
        survey.findViewById(R.id.rb_option1_answer4).performClick();
        return survey;
    }

    @Test
    public void theLoggedInSurveySendsItsThreeChoicesAndTextAndCloses() {
        MmkvPrefs.put("pref_login_number", "5550123");
        MmkvPrefs.put("pref_login_area", "US");
        LoginSatisfactionSurveyActivity survey = start(LoginSatisfactionSurveyActivity.class);
        View submit = survey.findViewById(R.id.tv_submit);
        survey.findViewById(R.id.rb_option1_answer2).performClick();
        survey.findViewById(R.id.rb_option2_answer1).performClick();
        assertFalse(submit.isEnabled());
        survey.findViewById(R.id.rb_option3_answer3).performClick();
        ((EditText) survey.findViewById(R.id.et_fill_blank_msg)).setText("more \"voices\"");
        submit.performClick();
        assertEquals(View.VISIBLE, survey.findViewById(R.id.loading_pb).getVisibility());

        BackendStore.Survey sent = sent(survey);
        assertEquals(BackendServer.SURVEY_LOGIN_HOST, sent.host);
        assertEquals("5550123", sent.fields.get("uid"));
        assertEquals("US", sent.fields.get("area"));
        assertEquals("[" + entry(R.string.text_login_satisfaction_survey_option_title1,
                app.getString(R.string.text_login_satisfaction_survey1_option2)) + ","
                + entry(R.string.text_login_satisfaction_survey_option_title2,
                app.getString(R.string.text_login_satisfaction_survey2_option1)) + ","
                + entry(R.string.text_login_satisfaction_survey_option_title3,
                app.getString(R.string.text_login_satisfaction_survey3_option3)) + ","
                + entry(R.string.text_quality_feedback_fill_blank, "more 'voices'") + "]",
                sent.fields.get("answers"));
    }

    @Test
    public void theNotLoggedInSurveyUploadsTheChosenScreenshotAndSendsItsStoredName() throws Exception {
        NotLoginSatisfactionSurveyActivity survey = screenshotPicked();
        survey.findViewById(R.id.tv_submit).performClick();

        BackendStore.Survey sent = sent(survey);
        assertEquals(BackendServer.SURVEY_NOT_LOGIN_HOST, sent.host);
        String stored = BackendServer.shared().baseUrl() + "/" + BackendServer.MEDIA_HOST + "/acr/media/1_shot.png";
        assertEquals("[" + entry(R.string.text_not_login_satisfaction_survey_option_title,
                app.getString(R.string.text_not_login_satisfaction_survey_option4)) + ","
                + entry(R.string.text_not_login_satisfaction_survey_fill_blank2, stored + ",") + "]",
                sent.fields.get("answers"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(stored).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
        }
        assertArrayEquals(Files.readAllBytes(shot.toPath()), served.toByteArray());
    }

    @Test
    public void aFailedUploadStillSendsTheSurveyAndARefusalLeavesItToSendAgain() {
        NotLoginSatisfactionSurveyActivity survey = screenshotPicked();
        String base = BackendServer.shared().baseUrl();
        String media = "acr.host." + BackendServer.MEDIA_HOST;
        String host = "acr.host." + BackendServer.SURVEY_NOT_LOGIN_HOST;
        System.setProperty(media, base + "/gone");
        System.setProperty(host, base + "/gone");
        try {
            survey.findViewById(R.id.tv_submit).performClick();
            AppStart.waitUntil("refusal", () -> survey.findViewById(R.id.tv_submit).isEnabled());
        } finally {
            BackendServer.shared().install();
        }
        assertEquals("[POST /gone/acr/upload_media.php 404, POST /gone/api/v1/feedback 404]",
                BackendServer.shared().store().requests().toString());
        assertFalse(survey.isFinishing());
        assertEquals(app.getString(R.string.text_survey_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, survey.findViewById(R.id.loading_pb).getVisibility());
        assertTrue(survey.findViewById(R.id.rb_option1_answer1).isEnabled());

        survey.findViewById(R.id.tv_submit).performClick();
        assertEquals("[" + entry(R.string.text_not_login_satisfaction_survey_option_title,
                app.getString(R.string.text_not_login_satisfaction_survey_option4)) + ","
                + entry(R.string.text_not_login_satisfaction_survey_fill_blank2,
                base + "/" + BackendServer.MEDIA_HOST + "/acr/media/1_shot.png,") + "]",
                sent(survey).fields.get("answers"));
    }
}
