/*
 * Runs a short satisfaction survey with one single-choice question and up to three optional
 * screenshot slots, then posts the answers to a feedback endpoint. Choosing an answer enables the
 * submit button. With no screenshots, submitting serializes the answer straight away. Otherwise
 * each picked image is uploaded on its own, and every finished upload, whether it worked or
 * failed, appends a flag to mUploadPicDone. onPicUploadDone sends the survey once that flag count
 * equals the number of picked images. The survey post runs through RxJava and OkHttp on an IO
 * thread. On success the screen shows a toast and finishes; on failure it re-enables the inputs.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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


import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cipher.CipherUtils;
import com.google.gson.Gson;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is the click listener only for the three add and three delete image views; close,
 * copy and submit use their own anonymous listeners.
 */
public class NotLoginSatisfactionSurveyActivity extends AppCompatActivity implements  View.OnClickListener{
    private ImageView mCloseIv;
    private ProgressBar mLoadingPb;
    private RadioGroup mOption1Rg;
    private RadioButton mOption1Answer1Rb;
    private RadioButton mOption1Answer2Rb;
    private RadioButton mOption1Answer3Rb;
    private RadioButton mOption1Answer4Rb;
    private RadioButton mOption1Answer5Rb;
    private TextView mFillBlankContent1Tv;
    private TextView mSubmitTv;
    private ImageView mScreenshot1Iv;
    private ImageView mAdd1Iv;
    private ImageView mScreenshot2Iv;
    private ImageView mAdd2Iv;
    private ImageView mScreenshot3Iv;
    private ImageView mAdd3Iv;
    private ImageView mdelete1Iv;
    private ImageView mdelete2Iv;
    private ImageView mdelete3Iv;
    /**
     * Title and content pairs that Gson turns into mAnswerMsg. The list is cleared at the start of
     * each submit, so a retry after a failure does not send duplicate entries.
     */
    private ArrayList<SurveyInfo> mSurveyInfoList = new ArrayList<>();
    /**
     * Maps a slot number (1 to 3, the same value as the picker request code) to the picked image
     * Uri. Its size is the number of upload results onPicUploadDone waits for.
     */
    private HashMap<Integer, Uri> mPickUri = new HashMap<>();
    /**
     * Gets one "true" or "false" per finished upload attempt. Only its size is read, and it is
     * compared with mPickUri.size().
     */
    private ArrayList<String> mUploadPicDone = new ArrayList<>();

    /**
     * Created lazily on the first upload and reused for later ones; onDestroy cancels its
     * requests.
     */
    private AsyncHttpClient mSurveyAsyncHttpClient;
    /**
     * Holds the subscription of the latest survey post so that onDestroy can dispose it.
     */
    private Disposable mSurveyDisposable;
    /**
     * 屏幕截图提交相关变量
     */
    private int pickCount = 0;
    /**
     * Built only from successful uploads: each appends the server's "data" value plus a comma. For
     * example, two uploads returning a and b give "a,b,". It stays null when none succeed.
     */
    private String mPicMsg; // 上传的图片串

    /**
     * 选择结果
     */
    private String mOption1Answer; // 第一题：选中答案


    /**
     * 最终提交相关变量
     */
    private String mOptionTitle; // 第一题标题


    private String mFillBlank2Title; // 第二题标题

    /**
     * Assigned on the main thread just before submitSurvey() and read inside its IO-thread block,
     * so it must be set before each call.
     */
    private String mAnswerMsg; // 最终使用的提交的问题回答数据串



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_login_satisfaction_survey);


        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        // Closing only finishes the activity; onDestroy then cancels uploads and disposes any
        // survey request still in progress.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 加载状态
        mLoadingPb = (ProgressBar) findViewById(R.id.loading_pb);

        // 第一题的 RadioGroup
        mOption1Rg = (RadioGroup) findViewById(R.id.rg_option1);


        // 第一题的单选按钮
        mOption1Answer1Rb = (RadioButton) findViewById(R.id.rb_option1_answer1);
        mOption1Answer2Rb = (RadioButton) findViewById(R.id.rb_option1_answer2);
        mOption1Answer3Rb = (RadioButton) findViewById(R.id.rb_option1_answer3);
        mOption1Answer4Rb = (RadioButton) findViewById(R.id.rb_option1_answer4);
        mOption1Answer5Rb = (RadioButton) findViewById(R.id.rb_option1_answer5);

        // 第二题的填空内容
        mFillBlankContent1Tv = (TextView) findViewById(R.id.tv_fill_blank_content1);
        // Tapping this text copies a fixed string resource to the clipboard and confirms with a
        // toast; it does not touch any survey state.
        mFillBlankContent1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_survey_num));
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastCompat.makeText(NotLoginSatisfactionSurveyActivity.this, NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_survey_copy_completely), Toast.LENGTH_SHORT).show();
            }
        });

        // -------- 第一题相关 -----------
        // 第一题 标题
        mOptionTitle = getResources().getString(R.string.text_not_login_satisfaction_survey_option_title);
        TextView titleTextView = (TextView) findViewById(R.id.tv_option_title);
        // 设置部分颜色改变
        String title = getResources().getString(R.string.text_not_login_satisfaction_survey_option_title);
        SpannableString spanText = new SpannableString(title);
        // Colors the part of the title that matches the highlight string. If that string is not
        // found, the start falls back to 0, so the first N characters are colored, where N is the
        // highlight length. For example, a 5-character highlight gives the span 0 to 5.
        int indexstart = title.indexOf(getResources().getString(R.string.text_not_login_satisfaction_survey_option_title_area));
        if(indexstart == -1){
            indexstart = 0;
        }
        int indexend = indexstart + getResources().getString(R.string.text_not_login_satisfaction_survey_option_title_area).length();
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), indexstart, indexend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTextView.setText(spanText);

        // -------- 第二题相关 -----------
        mFillBlank2Title = getResources().getString(R.string.text_not_login_satisfaction_survey_fill_blank2);
        // -------

        mOption1Rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the five button ids maps to its own option string. Any other id leaves
                // the previous answer unchanged, but still enables submit below.
                if (R.id.rb_option1_answer1 == checkedId) {
                    mOption1Answer = NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_not_login_satisfaction_survey_option1);
                } else if (R.id.rb_option1_answer2 == checkedId) {
                    mOption1Answer = NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_not_login_satisfaction_survey_option2);
                } else if (R.id.rb_option1_answer3 == checkedId) {
                    mOption1Answer = NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_not_login_satisfaction_survey_option3);
                } else if (R.id.rb_option1_answer4 == checkedId) {
                    mOption1Answer = NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_not_login_satisfaction_survey_option4);
                } else if (R.id.rb_option1_answer5 == checkedId) {
                    mOption1Answer = NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_not_login_satisfaction_survey_option5);
                }

                if (NotLoginSatisfactionSurveyActivity.this.mSubmitTv != null) {
                    // The button starts disabled with a gray background, so both the enabled state
                    // and the background change here.
                    NotLoginSatisfactionSurveyActivity.this.mSubmitTv.setEnabled(true);
                    NotLoginSatisfactionSurveyActivity.this.mSubmitTv.setBackground(NotLoginSatisfactionSurveyActivity.this.getResources().getDrawable(R.drawable.bg_primary_btn));
                }
            }
        });

        // 提交按钮
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before anything else, so tapping while offline changes no state and only
                // shows a toast.
                if(!CommonUtils.isNetworkAvailable(NotLoginSatisfactionSurveyActivity.this)) {
                    ToastCompat.makeText(NotLoginSatisfactionSurveyActivity.this,NotLoginSatisfactionSurveyActivity.this.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    return;
                }
                AppLog.logErrorMessage("survey ---> mSubmitTv onClick");
                // Inputs stay disabled while uploads and the post run, which blocks a second
                // submit. Only the failure paths in submitSurvey() turn them back on.
                NotLoginSatisfactionSurveyActivity.this.disableOptions();
                // A resubmission starts from empty answers and upload results.
                mSurveyInfoList.clear();
                mUploadPicDone.clear();
                mPicMsg = null;

                // Without screenshots only the question-one entry is sent. onPicUploadDone(), by
                // contrast, always adds a second entry for the screenshots.
                if (mPickUri.size() == 0) {
                    showLoading(true);

                    SurveyInfo info1 = new SurveyInfo();
                    info1.title = mOptionTitle;
                    info1.content = mOption1Answer;
                    mSurveyInfoList.add(info1);
                    mAnswerMsg = new Gson().toJson(mSurveyInfoList);
                    AppLog.logErrorMessage("survey ---> mAnswerMsg: " + mAnswerMsg);
                    submitSurvey();
                } else {
                    // Every picked slot starts its own upload. A Uri that cannot be resolved to a
                    // file counts at once as a failed upload, so the flag count can still reach
                    // mPickUri.size(). Example with two slots where one cannot be resolved:
                    // "false" is added immediately, and onPicUploadDone sees 1 of 2 and waits.
                    // When the other upload finishes, the count is 2 of 2 and the survey is sent.
                    for (Map.Entry<Integer, Uri> item : mPickUri.entrySet()) {
                        Uri uri = item.getValue();
                        File localFile = DurationFormatter.getFileFromUri(NotLoginSatisfactionSurveyActivity.this, uri);
                        if (localFile != null) {
                            showLoading(true);
                            uploadMedia(localFile, localFile.getName());
                        } else {
                            showLoading(true);
                            mUploadPicDone.add("false");
                            onPicUploadDone();
                        }
                    }
                }


            }
        });
        // Submit starts disabled and gray until the radio listener sees an answer.
        mSubmitTv.setEnabled(false);
        mSubmitTv.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));

        mScreenshot1Iv = (ImageView) findViewById(R.id.iv_screenshot1);
        mAdd1Iv = (ImageView) findViewById(R.id.iv_add1);
        mScreenshot2Iv = (ImageView) findViewById(R.id.iv_screenshot2);
        mAdd2Iv = (ImageView) findViewById(R.id.iv_add2);
        mScreenshot3Iv = (ImageView) findViewById(R.id.iv_screenshot3);
        mAdd3Iv = (ImageView) findViewById(R.id.iv_add3);
        mdelete1Iv = (ImageView) findViewById(R.id.iv_delete1);
        mdelete2Iv = (ImageView) findViewById(R.id.iv_delete2);
        mdelete3Iv = (ImageView) findViewById(R.id.iv_delete3);


        // All six slot controls are handled by this activity's onClick(View), which tells them
        // apart by view id.
        mdelete1Iv.setOnClickListener(this);
        mdelete2Iv.setOnClickListener(this);
        mdelete3Iv.setOnClickListener(this);
        mAdd1Iv.setOnClickListener(this);
        mAdd2Iv.setOnClickListener(this);
        mAdd3Iv.setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        // Dropping the picked Uris ends the screenshot state together with the screen.
        if(mPickUri != null) {
            mPickUri.clear();
        }
        if(mSurveyAsyncHttpClient != null) {
            // Cancels pending uploads so no more upload callbacks run for this screen; true also
            // allows running ones to be interrupted.
            mSurveyAsyncHttpClient.cancelAllRequests(true); // 传true 表示 interrupt 掉
        }
        if (mSurveyDisposable != null) {
            // Disposing marks the RxJava emitter as disposed, which the IOException handler in
            // submitSurvey() checks so an interrupted call ends without an error toast.
            mSurveyDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The picker intent is built on every click but used only by the add cases. Its request
        // code 1 to 3 names the slot, and onActivityResult uses the same number as the mPickUri
        // key.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        switch (v.getId()) {
            // Each delete case undoes one slot: it hides the thumbnail, removes that slot's Uri,
            // lowers the count and shows the add button again.
            case R.id.iv_delete1:
                mScreenshot1Iv.setVisibility(View.INVISIBLE);
                mPickUri.remove(1);
                pickCount = pickCount - 1;
                mAdd1Iv.setVisibility(View.VISIBLE);
                mdelete1Iv.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_delete2:
                mScreenshot2Iv.setVisibility(View.INVISIBLE);
                mPickUri.remove(2);
                pickCount = pickCount - 1;
                mAdd2Iv.setVisibility(View.VISIBLE);
                mdelete2Iv.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_delete3:
                mScreenshot3Iv.setVisibility(View.INVISIBLE);
                mPickUri.remove(3);
                pickCount = pickCount - 1;
                mAdd3Iv.setVisibility(View.VISIBLE);
                mdelete3Iv.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_add1:
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_add2:
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_add3:
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three slot request codes with a successful result are handled; a cancelled
        // picker leaves every slot as it was.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
            /**
             * 选择完成可根据变量的值来操作相应的图片,设置缩略图
             */
            if (data == null) {
                return;
            }
            // The count is raised before the thumbnail loads and lowered again if loading fails,
            // so a failed pick does not use up a slot.
            pickCount = pickCount + 1;
            if(pickCount <= 3) {
                Bitmap bitmap = loadThumbnail(data.getData());
                if (bitmap == null) {
                    pickCount = pickCount - 1;
                    return;
                }

                // The request code chooses the slot views. default stands for slot 3, since the
                // check above only lets codes 1 to 3 through.
                switch (requestCode) {
                    case 1:
                        mScreenshot1Iv.setImageBitmap(bitmap);
                        mScreenshot1Iv.setVisibility(View.VISIBLE);
                        mAdd1Iv.setVisibility(View.INVISIBLE);
                        mdelete1Iv.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mScreenshot2Iv.setImageBitmap(bitmap);
                        mScreenshot2Iv.setVisibility(View.VISIBLE);
                        mAdd2Iv.setVisibility(View.INVISIBLE);
                        mdelete2Iv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mScreenshot3Iv.setImageBitmap(bitmap);
                        mScreenshot3Iv.setVisibility(View.VISIBLE);
                        mAdd3Iv.setVisibility(View.INVISIBLE);
                        mdelete3Iv.setVisibility(View.VISIBLE);
                        break;
                }
                // 按截图位置保存，与删除按钮使用的位置一致
                mPickUri.put(requestCode, data.getData());
            }else{
                // When the count goes past three, this pick is not shown or stored and the counter
                // is set back to zero.
                pickCount = 0;
            }
        }
    }


    // 加载缩略图
    private Bitmap loadThumbnail(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = DurationFormatter.decodeSampledBitmap(this, uri, mAdd1Iv.getMeasuredWidth(), mAdd1Iv.getMeasuredHeight());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, mAdd1Iv.getMeasuredWidth(), mAdd1Iv.getMeasuredHeight());
        return DurationFormatter.getRoundedCornerBitmap(bitmap, 20);
    }



    /**
     * Posts the serialized answers as a signed form on an IO thread and handles the parsed reply
     * on the main thread. Success finishes the activity; every failure path hides the loader,
     * re-enables the inputs and shows a failure toast.
     */
    private void submitSurvey() {
        mSurveyDisposable = Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // The request carries the millisecond timestamp together with an MD5 signature of
                // that timestamp concatenated with the native key.
                String timeStrLong = System.currentTimeMillis() + "";
                String signature = DurationFormatter.md5(timeStrLong + CipherUtils.getCipherKeyFromJNI());
                String isSubscribe = MmkvPrefs.get("pref_crp_subs_content", "");

                // The subscribe field is 1 when any subscription content is stored and 0 when the
                // stored value is empty.
                int isSubscribeInt = 0;
                if (!TextUtils.isEmpty(isSubscribe)) {
                    isSubscribeInt = 1;
                }
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("uid", MmkvPrefs.get("pref_login_number", "")); // 登录后用户手机号，未登录为空
                formBuilder.add("area", MmkvPrefs.get("pref_login_area", "")); // 国家缩写
                formBuilder.add("appversion", "V2.3.6"); // 应用版本号
                formBuilder.add("device", Build.MODEL); // 手机型号
                formBuilder.add("sysversion", Build.VERSION.RELEASE); // Android 系统版本
                formBuilder.add("networktype", "");  // 网络类型，传空
                formBuilder.add("email", ""); // 用户邮箱
                formBuilder.add("answers", mAnswerMsg); // 用户填写的问题
                formBuilder.add("time", timeStrLong); //时间戳
                formBuilder.add("package", NotLoginSatisfactionSurveyActivity.this.getPackageName()); //应用包名
                formBuilder.add("signature", signature); //根据：时间戳+key 生成的签名
                formBuilder.add("subscribe", isSubscribeInt + "");

                FormBody body = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.hostUrl("https://survey-api.example/api/v1/feedback")).post(body).build();
                // A new connection pool and client are built for every submit, with 30-second
                // connect and read timeouts and retry on connection failure.
                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Response response;
                try {
                    // A blocking call; this is acceptable because subscribeOn(Schedulers.io())
                    // below runs this whole block off the main thread.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    // A call cut short by leaving the screen ends quietly
                    if (emitter.isDisposed()) {
                        return;
                    }
                    throw e;
                }
                // Emits one Response and no onComplete; the subscriber only needs that single
                // value.
                emitter.onNext(response);
            }
        }).map(new Function<Response, RequestCodeInfos>() {
            @Override
            public RequestCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("survey ---> info apply: " + (response != null ? response.toString() : null));
                // On an HTTP success with a body, the body is read once as a string and parsed by
                // Gson into RequestCodeInfos.
                if (response.isSuccessful()) {
                    ResponseBody res = response.body();
                    if (res != null) {
                        String resStr = response.body().string();
                        AppLog.logErrorMessage("survey ---> info apply: " + resStr);
                        return new Gson().fromJson(resStr, RequestCodeInfos.class);
                    }
                }
                // Returning null from an RxJava 2 map makes the stream fail with a
                // NullPointerException, so a non-success reply ends in the error consumer below.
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
                AppLog.logErrorMessage("survey  ---> user info accept2: " + (requestCodeInfos != null ? requestCodeInfos.toString() : null));

                if (requestCodeInfos == null) {
                    return;
                }
                requestCodeInfos.getResult();
                String ret = requestCodeInfos.getRet();
                // A ret of "200" counts as success. The loader is left visible because the
                // activity finishes right after the toast.
                if ("200".equals(ret)) {
                    ToastCompat.makeText(NotLoginSatisfactionSurveyActivity.this, NotLoginSatisfactionSurveyActivity.this.getResources().getString(R.string.text_survey_succeed), Toast.LENGTH_SHORT).show();
                    NotLoginSatisfactionSurveyActivity.this.finish();
                } else {
                    showLoading(false);
                    enableOptions();
                    ToastCompat.makeText(NotLoginSatisfactionSurveyActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network errors, parse errors and the null from map all end here and restore the
                // inputs so the user can try again.
                AppLog.logErrorMessage("survey   --->  Throwable: " + (throwable != null ? throwable.getMessage() : null));
                showLoading(false);
                enableOptions();
                ToastCompat.makeText(NotLoginSatisfactionSurveyActivity.this, getString(R.string.text_survey_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads one file as a multipart POST with its name, an MD5 of the name concatenated with the
     * native key, and the image. Each outcome adds exactly one flag to mUploadPicDone and then
     * calls onPicUploadDone().
     */
    private void uploadMedia(File file, String name) {
        AppLog.logErrorMessage("survey  ---> getSurveyMediaApi: ");
        if (mSurveyAsyncHttpClient == null) {
            // The three arguments give the SSL-fix flag and the HTTP and HTTPS ports; the 7-second
            // timeout is set again on every call.
            mSurveyAsyncHttpClient = new AsyncHttpClient(false, 80, 443);
        }
        mSurveyAsyncHttpClient.setTimeout(7000);
        RequestParams params = new RequestParams();
        long createTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String timeStr = sdf.format(createTime);
        String md5 = DurationFormatter.md5(name + CipherUtils.getCipherKeyFromJNI());
        params.put("name", name); // 文件名为原名，例如：abc.jpg
        params.put("md5", md5); // 根据：文件名+key 生成的签名
        AppLog.logErrorMessage("survey  ---> name: " + name + ",md5: " + md5);
        try {
            // If the file cannot be opened, the exception is only printed and the post still goes
            // out without the image part.
            params.put("image", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The loopj handler is created on the main thread here, so its callbacks run there too.
        // That keeps the changes to mPicMsg and mUploadPicDone on one thread.
        mSurveyAsyncHttpClient.post(ApiConfig.hostUrl("https://file-host.example/acr/upload_media.php"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                // An empty body, a ret other than "200", or JSON missing "ret" or "data" (which
                // raises JSONException) each count as one failed upload.
                if (response != null && response.length > 0) {
                    String res = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        AppLog.logErrorMessage("survey  ---> info accept2: " + res);
                        String ret = jsonObject.getString("ret");
                        if ("200".equals(ret)) {
                            String data = jsonObject.getString("data");
                            AppLog.logErrorMessage("survey  ---> info data: " + data);
                            if (TextUtils.isEmpty(mPicMsg)) {
                                mPicMsg = data + ",";
                            } else {
                                mPicMsg = mPicMsg + data + ",";
                            }
                            mUploadPicDone.add("true");
                            AppLog.logErrorMessage("survey  ---> info mPicMsg: " + mPicMsg);
                        } else {
                            mUploadPicDone.add("false");
                        }
                        onPicUploadDone();
                    } catch (JSONException e) {
                        mUploadPicDone.add("false");
                        onPicUploadDone();
                    }
                } else {
                    mUploadPicDone.add("false");
                    onPicUploadDone();
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable arg3) {
                // A failed upload counts as done, so the survey is still sent.
                mUploadPicDone.add("false");
                onPicUploadDone();
            }
        });
    }

    /**
     * Runs after each upload result and sends only when the flag count matches the number of
     * picked slots. For example, with three slots the third result to arrive, in any order,
     * triggers the post. It adds both the answer entry and the screenshot entry. Gson leaves null
     * fields out by default, so the screenshot content is omitted when no upload succeeded.
     */
    private void onPicUploadDone() {
        AppLog.logErrorMessage("survey ---> uploadPicDone: " + mUploadPicDone.size() + ",,,," + mPickUri.size());
        if (mUploadPicDone.size() == mPickUri.size()) {

            SurveyInfo info1 = new SurveyInfo();
            info1.title = mOptionTitle;
            info1.content = mOption1Answer;
            mSurveyInfoList.add(info1);

            SurveyInfo info2 = new SurveyInfo();
            info2.title = mFillBlank2Title;
            info2.content = mPicMsg;
            mSurveyInfoList.add(info2);

            mAnswerMsg = new Gson().toJson(mSurveyInfoList);
            AppLog.logErrorMessage("survey ---> mAnswerMsg: " + mAnswerMsg);
            submitSurvey();
        }
    }

    /**
     * 显示加载圈
     */
    private void showLoading(boolean show) {
        // VISIBLE and GONE are used rather than INVISIBLE, so the hidden loader takes no layout
        // space.
        if (show) {
            mLoadingPb.setVisibility(View.VISIBLE);
        } else {
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    /**
     * Turns every child of the radio group and the submit button back on after a failed submit.
     * The answer chosen before is still checked, so it is sent again on retry.
     */
    private void enableOptions() {
        if (mOption1Rg != null) {
            for (int i = 0; i < mOption1Rg.getChildCount(); i++) {
                mOption1Rg.getChildAt(i).setEnabled(true);
            }

        }
        if (mSubmitTv != null) {
            mSubmitTv.setEnabled(true);
        }

    }

    /**
     * Turns off every radio child and the submit button while a submit is in flight, so neither
     * the answer nor a new submit can start until a failure path calls enableOptions().
     */
    private void disableOptions() {

        if (mOption1Rg != null) {
            for (int i = 0; i < mOption1Rg.getChildCount(); i++) {
                mOption1Rg.getChildAt(i).setEnabled(false);
            }
        }
        if (mSubmitTv != null) {
            mSubmitTv.setEnabled(false);
        }

    }
}
