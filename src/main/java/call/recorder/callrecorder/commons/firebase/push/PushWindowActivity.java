package call.recorder.callrecorder.commons.firebase.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLauncher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A pushed message in a small window: a newer version of this app or another app to install,
 * with its title, text and picture. The button opens the pushed link, else the app's store page.
 */
public class PushWindowActivity extends AppCompatActivity {

    private PushData pushData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_window);

        pushData = (PushData) getIntent().getSerializableExtra(PushData.EXTRA_PUSH_DATA);
        if (pushData == null) {
            finish();
            return;
        }

        TextView titleView = findViewById(R.id.tv_push_title);
        TextView contentView = findViewById(R.id.tv_push_content);
        ImageView imageView = findViewById(R.id.iv_push_image);
        TextView actionView = findViewById(R.id.tv_push_action);

        titleView.setText(pushData.title);
        contentView.setText(pushData.content);
        if (!TextUtils.isEmpty(pushData.imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            loadImage(pushData.imageUrl, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_push_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(PushWindowActivity.this, "push_window_close");
                finish();
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(PushWindowActivity.this, "push_window_action");
                if (!TextUtils.isEmpty(pushData.actionUrl)) {
                    AppLauncher.openUrl(PushWindowActivity.this, pushData.actionUrl);
                } else {
                    AppLauncher.openAppInMarket(PushWindowActivity.this, pushData.packageName);
                }
                finish();
            }
        });
        AnalyticsLogger.logEvent(this, "push_window_show");
    }

    /** Downloads the pushed picture in the background and shows it when it arrives. */
    private void loadImage(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !isFinishing()) {
                            imageView.setImageBitmap(result);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, "push_image").start();
    }
}
