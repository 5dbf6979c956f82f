/*
 * Shows a three-question satisfaction survey with a free-text box and posts the answers as a
 * signed form to a feedback endpoint. Each radio group's listener stores the chosen answer text
 * and enables the submit button once all three groups have an answer. The submit click checks the
 * network, locks the inputs, builds four SurveyInfo title/content pairs, serialises them with Gson
 * into answersJson, then calls submitSurvey. submitSurvey runs the HTTP request on the RxJava IO
 * scheduler, parses the reply into RequestCodeInfos and, back on the main thread, either closes
 * the screen on ret "200" or unlocks the inputs and reports failure. The subscription is kept in a
 * field so onDestroy can dispose it.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.RequestCodeInfos;
import call.recorder.callrecorder.dao.entity.SurveyInfo;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;

import com.cipher.CipherUtils;
import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/*
问卷调查
 */
public class LoginSatisfactionSurveyActivity extends AppCompatActivity {

    private ImageView closeView;    //关闭
    private ProgressBar loadingProgressBar; //提交时加载样式
    private RadioGroup option1Group;  //第一题
    private RadioButton option1Answer1; //第一题答案
    private RadioButton option1Answer2; //第一题答案
    private RadioButton option1Answer3; //第一题答案
    private RadioGroup option2Group;  //第二题
    private RadioButton option2Answer1; //第二题答案
    private RadioButton option2Answer2; //第二题答案
    private RadioButton option2Answer3; //第二题答案
    private RadioGroup option3Group;  //第三题
    private RadioButton option3Answer1; //第三题答案
    private RadioButton option3Answer2; //第三题答案
    private RadioButton option3Answer3; //第三题答案
    private EditText fillBlankEdit;   //填空
    private TextView submitButton;          //提交

    //选项标题
    private TextView option1Title;
    private TextView option2Title;
    private TextView option3Title;

    //问卷答题标题
    private String option1Question; //第一题标题
    /**
     * Null until the user picks in the first group; the enable check treats null and empty alike
     * through TextUtils.isEmpty.
     */
    private String option1Answer; //第一题答案
    private String option2Question; //第二题标题
    private String option2Answer; //第二题答案
    private String option3Question; //第三题标题
    private String option3Answer; //第三题答案
    private String fillBlankTitle;  //第四题标题
    /**
     * Written by the submit click just before submitSurvey and read inside the request on the IO
     * thread, so it must be set before each call.
     */
    private String answersJson;     //调查问卷答案的提交结果(json格式)

    /**
     * Cleared and refilled with exactly four entries on every submit, so a retry after a failure
     * does not carry over old entries.
     */
    private ArrayList<SurveyInfo> surveyInfos = new ArrayList<>();  //调查问卷提交的参数内容

    /**
     * Holds the running request; onDestroy disposes it so its consumers are not called after the
     * screen is gone.
     */
    private Disposable surveyDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_satisfaction_survey);

        //关闭弹窗
        closeView = findViewById(R.id.iv_close);
        // Finishing here also ends any running request, since onDestroy disposes surveyDisposable.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提交时，设置加载提示
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_pb);
        option1Group = (RadioGroup) findViewById(R.id.rg_option1);
        option1Answer1 = (RadioButton) findViewById(R.id.rb_option1_answer1);
        option1Answer2 = (RadioButton) findViewById(R.id.rb_option1_answer2);
        option1Answer3 = (RadioButton) findViewById(R.id.rb_option1_answer3);

        option2Group = (RadioGroup) findViewById(R.id.rg_option2);
        option2Answer1 = (RadioButton) findViewById(R.id.rb_option2_answer1);
        option2Answer2 = (RadioButton) findViewById(R.id.rb_option2_answer2);
        option2Answer3 = (RadioButton) findViewById(R.id.rb_option2_answer3);

        option3Group  = (RadioGroup) findViewById(R.id.rg_option3);
        option3Answer1 = (RadioButton) findViewById(R.id.rb_option3_answer1);
        option3Answer2 = (RadioButton) findViewById(R.id.rb_option3_answer2);
        option3Answer3 = (RadioButton) findViewById(R.id.rb_option3_answer3);

        fillBlankEdit = (EditText) findViewById(R.id.et_fill_blank_msg);
        //提示限制输入内容
        fillBlankEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Warns on every edit once the text is 500 characters or more, e.g. typing the
                // 501st character shows the toast again; it only warns and does not trim the text.
                // The 0 passed as duration is the value of Toast.LENGTH_SHORT.
                if (editable.length() > 499){
                    ToastCompat.makeText(LoginSatisfactionSurveyActivity.this,getResources().getString(R.string.text_enter_up_to_limit),0).show();
                }
            }
        });

        //提交
        submitButton = (TextView) findViewById(R.id.tv_submit);
        // Starts disabled with a gray background; only the group listeners below turn it on, after
        // all three answers are set.
        submitButton.setEnabled(false);
        submitButton.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));

        // These plain strings are sent as the survey titles; the on-screen titles below are
        // spanned copies of the same resources.
        fillBlankTitle = getResources().getString(R.string.text_quality_feedback_fill_blank);
        option1Question = getResources().getString(R.string.text_login_satisfaction_survey_option_title1);
        option2Question = getResources().getString(R.string.text_login_satisfaction_survey_option_title2);
        option3Question = getResources().getString(R.string.text_login_satisfaction_survey_option_title3);

        option1Title = (TextView) findViewById(R.id.tv_option1_title);
        option2Title = (TextView) findViewById(R.id.tv_option2_title);
        option3Title = (TextView) findViewById(R.id.tv_option3_title);

        //第一题设置突出显示
        String survey1Title = getResources().getString(R.string.text_login_satisfaction_survey_option_title1);
        SpannableString survey1Spannable = new SpannableString(survey1Title);
        // Finds where the highlight string sits inside the full title. If it is absent, start
        // falls back to 0, so the span covers as many leading characters as the highlight string
        // has. E.g. a highlight of length 6 found at index 10 colours characters 10 to 15 (end 16,
        // exclusive).
        int start1 = survey1Title.indexOf(getResources().getString(R.string.text_login_satisfaction_survey_option_title1_area));
        if (start1 == -1){
            start1 = 0;
        }
        int end1 = start1 + getResources().getString(R.string.text_login_satisfaction_survey_option_title1_area).length();
        survey1Spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        option1Title.setText(survey1Spannable);
        //第二题设置突出显示
        String survey2Title = getResources().getString(R.string.text_login_satisfaction_survey_option_title2);
        SpannableString survey2Spannable = new SpannableString(survey2Title);
        // Same highlighting as the first title, using the second question's resources.
        int start = survey2Title.indexOf(getResources().getString(R.string.text_login_satisfaction_survey_option_title2_area));
        if (start == -1){
            start = 0;
        }
        int end2 = start + getResources().getString(R.string.text_login_satisfaction_survey_option_title2_area).length();
        survey2Spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),start, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        option2Title.setText(survey2Spannable);
        //第三题设置突出显示
        String survey3Title = getResources().getString(R.string.text_login_satisfaction_survey_option_title3);
        SpannableString survey3Spannable = new SpannableString(survey3Title);
        // Same highlighting again, using the third question's resources.
        int start3 = survey3Title.indexOf(getResources().getString(R.string.text_login_satisfaction_survey_option_title3_area));
        if (start3 == -1){
            start3 = 0;
        }
        int end3 = start3 + getResources().getString(R.string.text_login_satisfaction_survey_option_title3_area).length();
        survey3Spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        option3Title.setText(survey3Spannable);

        //第一个选项
        option1Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to its answer text; an id that matches none of the
                // three leaves the previous answer in place.
                if (R.id.rb_option1_answer1 == checkedId){
                    option1Answer = getResources().getString(R.string.text_login_satisfaction_survey1_option1);
                }else if (R.id.rb_option1_answer2 == checkedId){
                    option1Answer = getResources().getString(R.string.text_login_satisfaction_survey1_option2);
                }else if (R.id.rb_option1_answer3 == checkedId){
                    option1Answer = getResources().getString(R.string.text_login_satisfaction_survey1_option3);
                }

                //如果选择了答案,提交按钮默认可点
                if (!TextUtils.isEmpty(option1Answer) && !TextUtils.isEmpty(option2Answer) && !TextUtils.isEmpty(option3Answer)){
                    // No branch ever disables the button again, so once all three answers exist it
                    // stays enabled until a submit locks it; the background switches from gray to
                    // the primary drawable here.
                    if (submitButton != null){
                        submitButton.setEnabled(true);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                    }
                }
            }
        });

        //第二个选项
        option2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same mapping and enable check as the first group, for question two.
                if (R.id.rb_option2_answer1 == checkedId){
                    option2Answer = getResources().getString(R.string.text_login_satisfaction_survey2_option1);
                }else if (R.id.rb_option2_answer2 == checkedId){
                    option2Answer = getResources().getString(R.string.text_login_satisfaction_survey2_option2);
                }else if (R.id.rb_option2_answer3 == checkedId){
                    option2Answer = getResources().getString(R.string.text_login_satisfaction_survey2_option3);
                }

                //如果选择了答案,提交按钮默认可点
                if (!TextUtils.isEmpty(option1Answer) && !TextUtils.isEmpty(option2Answer) && !TextUtils.isEmpty(option3Answer)){
                    if (submitButton != null){
                        submitButton.setEnabled(true);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                    }
                }
            }
        });

        //第三个选项
        option3Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same mapping and enable check as the first group, for question three.
                if (R.id.rb_option3_answer1 == checkedId){
                    option3Answer = getResources().getString(R.string.text_login_satisfaction_survey3_option1);
                }else if (R.id.rb_option3_answer2 == checkedId){
                    option3Answer = getResources().getString(R.string.text_login_satisfaction_survey3_option2);
                }else if (R.id.rb_option3_answer3 == checkedId){
                    option3Answer = getResources().getString(R.string.text_login_satisfaction_survey3_option3);
                }

                //如果选择了答案,提交按钮默认可点
                if (!TextUtils.isEmpty(option1Answer) && !TextUtils.isEmpty(option2Answer) && !TextUtils.isEmpty(option3Answer)){
                    if (submitButton != null){
                        submitButton.setEnabled(true);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first so nothing is locked or sent while offline; the user
                // can tap again later.
                if (!CommonUtils.isNetworkAvailable(LoginSatisfactionSurveyActivity.this)) {
                    ToastCompat.makeText(LoginSatisfactionSurveyActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                AppLog.logErrorMessage("survey ---> mSubmitTv onClick");

                // Options and the button stay disabled while the request runs, which blocks a
                // second submit. They come back when the server replies with a ret other than "200"
                // or the request fails.
                disableOptions();
                setLoading(true);

                //设置请求数据内容
                surveyInfos.clear();
                //第一题
                SurveyInfo surveyInfo1 = new SurveyInfo();
                // Titles come from the resource strings read in onCreate and contents from the
                // stored answer texts, not from the radio buttons themselves.
                surveyInfo1.title = option1Question;
                surveyInfo1.content = option1Answer;
                surveyInfos.add(surveyInfo1);

                //第二题
                SurveyInfo surveyInfo2 = new SurveyInfo();
                surveyInfo2.title = option2Question;
                surveyInfo2.content = option2Answer;
                surveyInfos.add(surveyInfo2);

                //第三题
                SurveyInfo surveyInfo3 = new SurveyInfo();
                surveyInfo3.title = option3Question;
                surveyInfo3.content = option3Answer;
                surveyInfos.add(surveyInfo3);

                //第四题
                SurveyInfo fillBlankInfo = new SurveyInfo();
                fillBlankInfo.title = fillBlankTitle;
                // Swaps double quotes for single quotes in the free text, e.g. say "hi" becomes
                // say 'hi'. An empty box sends an empty string, not null.
                String fillBlankContent = fillBlankEdit.getText().toString().replaceAll("\"","\'");
                fillBlankInfo.content = fillBlankContent;
                surveyInfos.add(fillBlankInfo);

                Gson gson = new Gson();
                // The JSON array keeps add order: questions one to three, then the free-text
                // entry.
                answersJson = gson.toJson(surveyInfos);
                AppLog.logErrorMessage("survey ---> mAnswerMsg: " + answersJson);

                // Must come after the toJson line, since the request reads answersJson from the
                // field.
                submitSurvey();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null until the first submit, so closing before submitting skips disposal.
        if (surveyDisposable != null) {
            surveyDisposable.dispose();
        }
        super.onDestroy();
    }

    //问卷调查提交请求
    private void submitSurvey() {
        surveyDisposable = Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                String versionCode = "V2.3.6";
                String network = "";

                // Login number and area come from MMKV prefs and default to empty strings when no
                // value is stored.
                String phone = MmkvPrefs.get("pref_login_number", "");
                String area = MmkvPrefs.get("pref_login_area", "");
                String email = "";

                String signature = "";
                // The same timestamp is sent as "time" and passed with the key through
                // DurationFormatter.md5 to make "signature". Both must come from this one
                // value.
                String timeStamp = "" + System.currentTimeMillis();
                String key = timeStamp + CipherUtils.getCipherKeyFromJNI();
                String arg = DurationFormatter.md5(key);
                signature = arg;
                // "1" only when the stored pref_crp_subs_content is non-empty, otherwise "0".
                String subscribe = "0";
                String aaSubs = MmkvPrefs.get("pref_crp_subs_content", "");
                if (!TextUtils.isEmpty(aaSubs)) {
                    subscribe = "1";
                }
                // All twelve fields go out as a URL-encoded form; empty values such as networktype
                // and email are still sent as empty fields.
                FormBody.Builder paramsBuilder = new FormBody.Builder();
                paramsBuilder.add("uid", phone);    //使用电话号码标识
                paramsBuilder.add("area", area);    //区号
                paramsBuilder.add("appversion", versionCode);
                paramsBuilder.add("device", Build.MODEL);
                paramsBuilder.add("sysversion", Build.VERSION.RELEASE);
                paramsBuilder.add("networktype", network);
                paramsBuilder.add("email", email);
                paramsBuilder.add("answers", answersJson);
                paramsBuilder.add("time", timeStamp);
                paramsBuilder.add("package", getPackageName());
                paramsBuilder.add("signature", signature);
                paramsBuilder.add("subscribe", subscribe);
                FormBody formBody = paramsBuilder.build();

                Request request = new Request.Builder()
                        .url(ApiConfig.hostUrl("https://qstn.feedback.example/api/v1/feedback"))
                        .post(formBody)
                        .build();
                // A new pool and client are built for every submit; the pool keeps up to 20 idle
                // connections alive for 20 minutes.
                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);

                // Connect and read each time out after 30 seconds; a timeout throws IOException
                // and reaches the error consumer unless the stream was already disposed.
                OkHttpClient client = new OkHttpClient().newBuilder().
                        connectionPool(connectionPool).
                        connectTimeout(30000, TimeUnit.MILLISECONDS).
                        readTimeout(30000, TimeUnit.MILLISECONDS).
                        retryOnConnectionFailure(true).
                        build();
                Response response;
                try {
                    // Blocking call; it runs on an IO thread because of
                    // subscribeOn(Schedulers.io()) further down.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    // A call cut short by leaving the screen ends quietly
                    if (emitter.isDisposed()) {
                        return;
                    }
                    throw e;
                }
                // Exactly one item is emitted per subscription, and onComplete is not called.
                emitter.onNext(response);
            }
        }).map(new Function<Response, RequestCodeInfos>() {
            @Override
            public RequestCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("survey ---> info apply: " + (response != null ? response.toString() : null));
                // Only a 2xx response with a body is parsed: the body is read fully as a string
                // and Gson turns it into RequestCodeInfos.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String infoJson = responseBody.string();
                        AppLog.logErrorMessage("survey ---> info apply: " + infoJson);
                        RequestCodeInfos requestCodeInfos = new Gson().fromJson(infoJson, RequestCodeInfos.class);
                        return requestCodeInfos;
                    }
                }

                // In every other case the response is closed and null returned; RxJava 2's map
                // rejects null by signalling an error, so this reaches the Throwable consumer and
                // shows the failure toast.
                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {
                // Runs on the main thread because of observeOn, so views can be touched here.
                AppLog.logErrorMessage("survey  ---> info accept2: " + (requestCodeInfos != null ? requestCodeInfos.toString() : null));
                if(requestCodeInfos == null){
                    return;
                }

                requestCodeInfos.getResult();
                String ret = requestCodeInfos.getRet();
                // Only ret "200" counts as success: toast, then finish. Any other ret, including
                // null, unlocks the form for another try.
                if("200".equals(ret)) {
                    ToastCompat.makeText(LoginSatisfactionSurveyActivity.this,getResources().getString(R.string.text_survey_succeed),0).show();

                    LoginSatisfactionSurveyActivity.this.finish();
                }else {
                    setLoading(false);
                    enableOptions();
                    ToastCompat.makeText(LoginSatisfactionSurveyActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network errors, non-2xx replies and JSON parse errors all end here; the form is
                // unlocked and the same failure toast as a non-200 ret is shown.
                AppLog.logErrorMessage("survey   --->  Throwable: " + (throwable != null ? throwable.getMessage() : null));
                setLoading(false);
                enableOptions();
                ToastCompat.makeText(LoginSatisfactionSurveyActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置请求等待的样式
    private void setLoading(boolean isLoading) {
        // Toggles only the spinner; the inputs are locked and unlocked separately by
        // disableOptions and enableOptions.
        if (isLoading){
            loadingProgressBar.setVisibility(View.VISIBLE);
        }else {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables every child of the three groups and the submit button; the button's background
     * drawable is left as it is, and the free-text box is not touched.
     */
    private void enableOptions() {
        if (option1Group != null){
            for (int i = 0; i < option1Group.getChildCount(); i++) {
                option1Group.getChildAt(i).setEnabled(true);
            }
        }

        if (option2Group != null){
            for (int i = 0; i < option2Group.getChildCount(); i++) {
                option2Group.getChildAt(i).setEnabled(true);
            }
        }

        if (option3Group != null){
            for (int i = 0; i < option3Group.getChildCount(); i++) {
                option3Group.getChildAt(i).setEnabled(true);
            }
        }

        if (submitButton != null){
            submitButton.setEnabled(true);
        }
    }

    /**
     * Mirror of enableOptions; it only sets enabled to false and leaves the free-text box and
     * backgrounds alone.
     */
    private void disableOptions() {
        if (option1Group != null){
            for (int i = 0; i < option1Group.getChildCount(); i++) {
                option1Group.getChildAt(i).setEnabled(false);
            }
        }

        if (option2Group != null){
            for (int i = 0; i < option2Group.getChildCount(); i++) {
                option2Group.getChildAt(i).setEnabled(false);
            }
        }

        if (option3Group != null){
            for (int i = 0; i < option3Group.getChildCount(); i++) {
                option3Group.getChildAt(i).setEnabled(false);
            }
        }

        if (submitButton != null){
            submitButton.setEnabled(false);
        }
    }
}
