/*
 * Shows a one-question quality survey with four single-choice answers and a free-text box, then
 * posts the answers to a feedback endpoint. Picking an answer in onClick resets mSurveyInfoList to
 * that one choice and enables submit. The submit listener appends the free text, serializes the
 * list to JSON in mAnswerMsg and calls submitSurvey. submitSurvey runs the signed form POST on an
 * IO thread and handles the reply on the main thread: it finishes on a success code, or re-enables
 * the controls for another try. onDestroy disposes any pending request.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class QualityFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mCloseIm;
    private EditText mFillBlankMsgEd;
    private TextView mSubmitTv;
    private LinearLayout mAnswer1Ll;
    private LinearLayout mAnswer2Ll;
    private LinearLayout mAnswer3Ll;
    private LinearLayout mAnswer4Ll;
    private ImageView mAnswer1Img;
    private ImageView mAnswer2Img;
    private ImageView mAnswer3Img;
    private ImageView mAnswer4Img;
    private ProgressBar mProgressBar;

    /**
     * JSON array built from mSurveyInfoList at submit time; submitSurvey sends it as the answers
     * form field, so it must be set before that call.
     */
    private String mAnswerMsg;
    private String mAnswerContent;//答案
    private String mSurveyTitle;//问题
    private String mFillBlankTitle; //填空问题
    /**
     * Ordered survey entries: index 0 is the chosen option, and index 1, added at submit, is the
     * free-text entry.
     */
    private ArrayList<SurveyInfo> mSurveyInfoList = new ArrayList<>();
    /**
     * Handle to the running submit chain, kept so onDestroy can cancel it.
     */
    private Disposable mSubmitDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_feedback);

        mCloseIm = findViewById(R.id.iv_close);
        mCloseIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressBar = findViewById(R.id.loading_pb);
        mAnswer1Ll = findViewById(R.id.rb_answer1);
        mAnswer1Img = findViewById(R.id.img_answer1);
        mAnswer1Ll.setOnClickListener(this);
        mAnswer2Ll = findViewById(R.id.rb_answer2);
        mAnswer2Img = findViewById(R.id.img_answer2);
        mAnswer2Ll.setOnClickListener(this);
        mAnswer3Ll = findViewById(R.id.rb_answer3);
        mAnswer3Img = findViewById(R.id.img_answer3);
        mAnswer3Ll.setOnClickListener(this);
        mAnswer4Ll = findViewById(R.id.rb_answer4);
        mAnswer4Img = findViewById(R.id.img_answer4);
        mAnswer4Ll.setOnClickListener(this);

        mFillBlankMsgEd = findViewById(R.id.et_fill_blank_msg);
        mFillBlankMsgEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after each edit once the text reaches 500 characters; it only warns and
                // does not trim the input.
                if (s.length() > 499) {
                    ToastCompat.makeText(QualityFeedbackActivity.this, getResources().getString(R.string.text_enter_up_to_limit), 0).show();
                }

            }
        });
        mFillBlankTitle = getResources().getString(R.string.text_quality_feedback_fill_blank);
        mSubmitTv = findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before any state change, so a failed check leaves the
                // answers clickable and the list untouched.
                if (!CommonUtils.isNetworkAvailable(QualityFeedbackActivity.this)) {
                    ToastCompat.makeText(QualityFeedbackActivity.this, getString(R.string.no_network), 0).show();
                    return;
                }
                AppLog.logErrorMessage("survey ---> mSubmitTv onClick");
                // Locks the choices and the submit button so that a second tap or a changed answer
                // cannot alter the list while the request runs; the failure paths in submitSurvey
                // unlock them.
                disableAnswers();
                setLoading(true);

                SurveyInfo surveyInfo = new SurveyInfo();
                surveyInfo.title = mFillBlankTitle;
                // Double quotes in the free text are turned into single quotes before the text
                // goes into the JSON.
                surveyInfo.content = mFillBlankMsgEd.getText().toString().replaceAll("\"", "'");
                // A resubmission replaces the fill-blank entry of the earlier try.
                if (mSurveyInfoList.size() > 1) mSurveyInfoList.remove(mSurveyInfoList.size() - 1);
                // Trace: after a choice the list holds 1 entry, and the first submit grows it to
                // 2. A retry after a failure sees size 2, drops the old text entry and adds the
                // new one, so the size stays at 2.
                mSurveyInfoList.add(surveyInfo);

                Gson gson = new Gson();
                mAnswerMsg = gson.toJson(mSurveyInfoList);
                AppLog.logErrorMessage("survey  ---> mAnswerMsg: " + mAnswerMsg);

                submitSurvey();
            }
        });
        // Submit starts disabled and grey. Only an answer tap, or enableAnswers after a failed
        // try, turns it on, so the list always holds a choice when submit runs.
        mSubmitTv.setEnabled(false);
        mSubmitTv.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));

        mSurveyTitle = getResources().getString(R.string.text_quality_feedback_title);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops delivery to the submit callbacks once the screen is gone. It can also
        // interrupt the blocking call, which the catch in submitSurvey treats as a quiet end.
        if (mSubmitDisposable != null) {
            mSubmitDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Handles the four answer rows, and every case follows the same steps for its own row. It
     * marks that row's icon selected and the other three unselected, then enables submit with the
     * active background. Finally it replaces the whole list with one entry pairing the survey
     * title with that option's text, so tapping row 2 and then row 4 leaves only option 4.
     */
    @Override
    public void onClick(View v) {
        SurveyInfo surveyInfo = new SurveyInfo();
        switch (v.getId()) {
            case R.id.rb_answer1:
                mAnswer1Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_only_pry_clr));
                mAnswer2Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer3Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer4Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                if (mSubmitTv != null) {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                }
                mAnswerContent = getResources().getString(R.string.text_quality_feedback_option_title1);
                mSurveyInfoList.clear();
                surveyInfo.title = mSurveyTitle;
                surveyInfo.content = mAnswerContent;
                mSurveyInfoList.add(surveyInfo);
                break;

            case R.id.rb_answer2:
                mAnswer1Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer2Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_only_pry_clr));
                mAnswer3Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer4Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                if (mSubmitTv != null) {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                }
                mAnswerContent = getResources().getString(R.string.text_quality_feedback_option_title2);
                mSurveyInfoList.clear();
                surveyInfo.title = mSurveyTitle;
                surveyInfo.content = mAnswerContent;
                mSurveyInfoList.add(surveyInfo);
                break;

            case R.id.rb_answer3:
                mAnswer1Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer2Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer3Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_only_pry_clr));
                mAnswer4Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                if (mSubmitTv != null) {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                }
                mAnswerContent = getResources().getString(R.string.text_quality_feedback_option_title3);
                mSurveyInfoList.clear();
                surveyInfo.title = mSurveyTitle;
                surveyInfo.content = mAnswerContent;
                mSurveyInfoList.add(surveyInfo);
                break;


            case R.id.rb_answer4:
                mAnswer1Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer2Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer3Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                mAnswer4Img.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected_only_pry_clr));
                if (mSubmitTv != null) {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                }
                mAnswerContent = getResources().getString(R.string.text_quality_feedback_option_title4);
                mSurveyInfoList.clear();
                surveyInfo.title = mSurveyTitle;
                surveyInfo.content = mAnswerContent;
                mSurveyInfoList.add(surveyInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Builds and starts the RxJava chain. Because of subscribeOn, the create block and the map run
     * on Schedulers.io(), and both consumers run on the main thread, so they may touch views.
     */
    private void submitSurvey(){
        mSubmitDisposable = Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // One timestamp string feeds both the signature and the time field, so the two
                // always match.
                String currentTimeStr = System.currentTimeMillis() + "";
                // request signature built from the timestamp and the native cipher key
                String str1 = currentTimeStr + CipherUtils.getCipherKeyFromJNI();
                String sign = DurationFormatter.md5(str1);

                // 1 when a value is stored under pref_crp_subs_content, 0 when it is missing or
                // empty.
                int isSunscribe = TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content", ""))?0:1;
                // uid and area come from stored login prefs and fall back to empty strings;
                // answers is the JSON built by the submit click.
                FormBody formBody = new FormBody.Builder()
                        .add("uid", MmkvPrefs.get("pref_login_number", ""))
                        .add("area", MmkvPrefs.get("pref_login_area", ""))
                        .add("appversion", "V2.3.6")
                        .add("device", android.os.Build.MODEL)
                        .add("sysversion", android.os.Build.VERSION.RELEASE)
                        .add("networktype", "")
                        .add("email", "")
                        .add("answers", mAnswerMsg)
                        .add("time", currentTimeStr)
                        .add("package", getPackageName())
                        .add("signature", sign)
                        .add("subscribe", "" + isSunscribe)
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(ApiConfig.hostUrl("https://survey.example/api/v1/feedback"))
                        .post(formBody)
                        .build();

                // A new pool and client are created for each submission. Connect and read each
                // time out after 30 seconds, and OkHttp may retry a failed connection.
                ConnectionPool connectionPool = new ConnectionPool(20, 20, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(connectionPool)
                        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Response response;
                try {
                    // execute blocks this IO thread until the response headers arrive or an
                    // IOException is thrown.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    // A call cut short by leaving the screen ends quietly
                    if (emitter.isDisposed()) {
                        return;
                    }
                    // Rethrowing hands the error to the emitter, which forwards it to the error
                    // consumer. After disposal, RxJava would route it to its global error handler
                    // instead, which is why the disposed case returns first.
                    throw e;
                }

                // Only one item is emitted and onComplete is never called, so the chain ends with
                // this value or with an error.
                emitter.onNext(response);
            }

        }).map(new Function<Response, RequestCodeInfos>() {
            // Runs on the IO thread. For a 2xx response with a body, it reads the body once as a
            // string and parses it into RequestCodeInfos with Gson.
            @Override
            public RequestCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("survey ---> info apply: " + (response != null ? response.toString() : null));
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String res = body.string();
                        AppLog.logErrorMessage("survey ---> info apply: " + res);
                        Gson gson = new Gson();
                        RequestCodeInfos requestCodeInfos = gson.fromJson(res, RequestCodeInfos.class);
                        return requestCodeInfos;
                    }
                }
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
                AppLog.logErrorMessage("survey  ---> info accept2: " + (requestCodeInfos != null ? requestCodeInfos.toString() : null));
                if (requestCodeInfos == null) {
                    return;
                }
                requestCodeInfos.getResult();
                String ret = requestCodeInfos.getRet();
                // Only a ret of the string 200 counts as success and closes the screen. Any other
                // code restores the controls so the user can submit again, which re-runs the list
                // handling in the submit listener.
                if ("200".equals(ret)) {
                    ToastCompat.makeText(QualityFeedbackActivity.this, getResources().getString(R.string.text_survey_succeed), 0).show();
                    finish();
                } else {
                    setLoading(false);
                    enableAnswers();
                    ToastCompat.makeText(QualityFeedbackActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorMessage("survey   --->  Throwable: " + (throwable != null ? throwable.getMessage() : null));
                // Network, timeout and parsing errors land here and leave the screen in the same
                // retryable state as a non-200 reply.
                setLoading(false);
                enableAnswers();
                ToastCompat.makeText(QualityFeedbackActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setLoading(boolean b) {
        if (b) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Undoes disableAnswers after a failed submit. Neither method touches the button background,
     * so submit keeps the active look it got from the answer tap.
     */
    private void enableAnswers() {
        if (mAnswer1Ll != null) {
            mAnswer1Ll.setClickable(true);
        }
        if (mAnswer2Ll != null) {
            mAnswer2Ll.setClickable(true);
        }
        if (mAnswer3Ll != null) {
            mAnswer3Ll.setClickable(true);
        }
        if (mAnswer4Ll != null) {
            mAnswer4Ll.setClickable(true);
        }
        if (mSubmitTv != null) {
            mSubmitTv.setEnabled(true);
        }
    }

    private void disableAnswers() {
        if (mAnswer1Ll != null) {
            mAnswer1Ll.setClickable(false);
        }
        if (mAnswer2Ll != null) {
            mAnswer2Ll.setClickable(false);
        }
        if (mAnswer3Ll != null) {
            mAnswer3Ll.setClickable(false);
        }
        if (mAnswer4Ll != null) {
            mAnswer4Ll.setClickable(false);
        }
        if (mSubmitTv != null) {
            mSubmitTv.setEnabled(false);
        }
    }
}
