/*
 * Runs a four-digit PIN lock screen. Each digit press fills enteredDigits and the indicator
 * images, then posts a delayed message that compares the typed digits with the "password"
 * preference once four are held. A match finishes the Activity; a mismatch clears the entry and
 * shows a toast. The forgot-password path first asks for an email if none is stored under
 * "email_account_name". It then generates a six-digit code and passes it in a GET request through
 * AsyncHttpClient. On success it shows a dialog that compares the typed code and opens
 * ApplockCreatePasswordActivity on a match. onDestroy cancels the dialogs, requests and queued
 * messages, and clears the static instance.
 */
package call.recorder.callrecorder.modules.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.Header;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class AppNumberUnlockActivity extends PermissionActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no lock screen is
	 * alive.
	 */
	private static AppNumberUnlockActivity instance;

	private boolean debugEnabled=false;
	private String tag=AppNumberUnlockActivity.class.getSimpleName();

	/**
	 * Digits typed so far, one-character strings each. appendDigit caps the list at four, and
	 * checkPassword clears it as soon as it holds four.
	 */
	private List<String> enteredDigits;
	/**
	 * The four indicator images in display order; index i is shown filled while i <
	 * enteredDigits.size().
	 */
	private List<ImageView> digitViews;

	private Dialog loadingDialog;
	private AlertDialog forgetPasswordDialog;
	private AlertDialog addEmailDialog;
	private String email;
	/**
	 * Code from the latest sendVerificationCode call. It is null before any send, so no non-empty
	 * input can match until a code exists.
	 */
	private String verificationCode;
	/**
	 * Points at the input of the most recently built verification dialog; rebuilding the dialog
	 * replaces it, so the success callback clears the box that is actually shown.
	 */
	private EditText verificationInput;

    /**
     * Checked by onBackPressed before leaving the lock screen; every branch of the verification
     * dialog resets it to false.
     */
    private boolean forgotPasswordPending =false;

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Concatenation of enteredDigits as of the last digit press, read when the delayed check runs.
	 */
	private String typedPassword ="";
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// onDestroy removes queued messages and then nulls the field; this guard drops
			// anything that still gets delivered.
			if(handler==null) {
				return;
			}
			if(msg.what==0) {
				// checkPassword looks at enteredDigits at delivery time. For example, four presses
				// within 500 ms post four messages: the first to run sees size 4, compares and
				// clears the list, and the other three see size 0 and return CONTINUM.
				handleUnlockResult(checkPassword(typedPassword));
			}
		}
	};

	public static AppNumberUnlockActivity getInstance() {
		return instance;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_unlock_layout);

		instance=this;

		initPasswordIndicators();

		bindViews();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	protected void onDestroy() {
		instance=null;
		if(loadingDialog!=null){
			loadingDialog.cancel();
			loadingDialog =null;
		}
		if(asyncHttpClient !=null){
			// Passing true also interrupts requests already running, not only queued ones.
			asyncHttpClient.cancelAllRequests(true);
			asyncHttpClient =null;
		}
		if(forgetPasswordDialog !=null){
			forgetPasswordDialog.cancel();
			forgetPasswordDialog =null;
		}
		if(addEmailDialog!=null){
			addEmailDialog.cancel();
			addEmailDialog=null;
		}

		if(handler!=null){
			handler.removeCallbacksAndMessages(null); //清除所有消息
			// Nulling the field makes the guard in handleMessage ignore any message still in
			// flight.
			handler=null;
		}

		super.onDestroy();
	}

	// Back closes an open dialog first, otherwise leaves the lock screen
	@Override public void onBackPressed() {
		// Both dialogs are built in bindViews during onCreate, so these fields are set by the time
		// Back can be pressed.
		if(addEmailDialog.isShowing()){
			addEmailDialog.dismiss();
			return;
		}
		if(forgetPasswordDialog.isShowing()){
			forgetPasswordDialog.dismiss();
			return;
		}
		// While forgotPasswordPending is true and no dialog is open, Back does nothing.
		if(!forgotPasswordPending){
			if(debugEnabled){
				Log.d(tag, "onBackPressed() System ---> exit");
			}
			DurationFormatter.exitAppLock(this);
			finish();
		}
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id){
			case R.id.number_0://0
			case R.id.number_1://1
			case R.id.number_2:
			case R.id.number_3:
			case R.id.number_4:
			case R.id.number_5:
			case R.id.number_6:
			case R.id.number_7:
			case R.id.number_8:
			case R.id.number_9:
				// The digit stored is the button's visible text, not its view id.
				appendDigit((TextView)v);
				break;

			case R.id.enter_password_delete:
				deleteLastDigit();
				break;

			case R.id.app_unlock_forget_password:
				// With no stored email, the add-email dialog collects one and starts the send
				// itself. The return here also skips the analytics event below.
				if(TextUtils.isEmpty(email)){
					addEmailDialog.show();
					return;
				}else{
					// With neither mobile data nor Wi-Fi connected, only a toast is shown and no
					// request is made; the click is still logged.
					if(!CommonUtils.isMobileConnected(getApplicationContext()) && !CommonUtils.isWifiConnected(getApplicationContext())){
						Toast.makeText(this,getResources().getString(R.string.app_unlock_data_or_wifi_not_use),Toast.LENGTH_SHORT).show();
					}else {
						// The loading dialog is not cancelable, so it stays up until the request's
						// success or failure callback dismisses it.
						if(loadingDialog!=null){
							loadingDialog.show();
						}
						sendVerificationCode();
					}
				}
				AnalyticsLogger.logEvent(getApplicationContext(), "password_forgot_click");
				break;
		}
	}

	private void bindViews(){
		findViewById(R.id.number_0).setOnClickListener(this);
		findViewById(R.id.number_1).setOnClickListener(this);
		findViewById(R.id.number_2).setOnClickListener(this);
		findViewById(R.id.number_3).setOnClickListener(this);
		findViewById(R.id.number_4).setOnClickListener(this);
		findViewById(R.id.number_5).setOnClickListener(this);
		findViewById(R.id.number_6).setOnClickListener(this);
		findViewById(R.id.number_7).setOnClickListener(this);
		findViewById(R.id.number_8).setOnClickListener(this);
		findViewById(R.id.number_9).setOnClickListener(this);
		findViewById(R.id.enter_password_delete).setOnClickListener(this);
		findViewById(R.id.app_unlock_forget_password).setOnClickListener(this);

		// The email is read before the dialogs are built because createForgetPasswordDialog puts
		// it into its message; an empty value shows as "()".
		email = (String) PreferenceStore.getValue(getApplicationContext(), "email_account_name", "");
		loadingDialog = createLoadingDialog(this);
		forgetPasswordDialog = createForgetPasswordDialog();
		addEmailDialog = createAddEmailDialog();
	}

	private void initPasswordIndicators() {
		enteredDigits = new ArrayList<>();
		digitViews = new ArrayList<>(4);
		digitViews.add((ImageView)findViewById(R.id.enter_password_1));
		digitViews.add((ImageView)findViewById(R.id.enter_password_2));
		digitViews.add((ImageView)findViewById(R.id.enter_password_3));
		digitViews.add((ImageView)findViewById(R.id.enter_password_4));

		for (ImageView view : digitViews) {
			view.setImageResource(R.drawable.ic_recorder_display_normal);
		}
	}

	/**
	 * Adds a digit only while fewer than four are held, then repaints every indicator from the
	 * list size. It rebuilds typedPassword and schedules the check 500 ms later. A fifth press
	 * adds nothing but still posts another check.
	 */
	private void appendDigit(TextView digit) {
		int i = 0;
		if (enteredDigits.size() < 4) {
			enteredDigits.add(digit.getText().toString());
		}
		for (ImageView entPwd : digitViews) {
			if (i < enteredDigits.size()) {
				entPwd.setImageResource(R.drawable.ic_recorder_display_pressed);
			} else {
				entPwd.setImageResource(R.drawable.ic_recorder_display_normal);
			}
			i++;
		}

		StringBuffer passwordBuffer=new StringBuffer();
		for (String number : enteredDigits){
			passwordBuffer.append(number);
		}

		typedPassword = passwordBuffer.toString();
		// The delay keeps the fourth filled indicator on screen for half a second before the
		// result closes the screen or resets it.
		handler.sendEmptyMessageDelayed(0,500);
	}

	/**
	 * SUCCESS only finishes this Activity. ERROT resets the list and indicators, but typedPassword
	 * keeps the failed value until the next digit press.
	 */
	private void handleUnlockResult(UnlockResult unlockResult) {
		switch (unlockResult) {
			case SUCCESS:
				finish();
				break;

			case ERROT:
				enteredDigits.clear();
				for (ImageView entPwd : digitViews) {
					entPwd.setImageResource(R.drawable.ic_recorder_display_normal);
				}

				Toast.makeText(this, getResources().getString(R.string.app_unlock_failed),
						Toast.LENGTH_SHORT).show();
				break;

			case CONTINUM:
			default:
				break;
		}
	}

	enum UnlockResult {
		SUCCESS, ERROT, CONTINUM
	}

	/**
	 * Compares only when exactly four digits are held, and clears the list first, so the next
	 * attempt always starts empty. The stored password defaults to an empty string, so while none
	 * is saved no four-digit entry can match.
	 */
	private UnlockResult checkPassword(String pwd) {
		int digitCount = enteredDigits.size();

		if (digitCount == 4) {
			enteredDigits.clear();
			String savePassword = (String) PreferenceStore.getValue(getApplicationContext(),
					"password", "");
			if(debugEnabled){
				Log.d(tag, " inputCheck()");
			}
			if (TextUtils.equals(savePassword, pwd)) {
				return UnlockResult.SUCCESS;
			} else {
				return UnlockResult.ERROT;
			}
		} else {
			return UnlockResult.CONTINUM;
		}
	}

	/**
	 * Unfills the last filled indicator, then drops that digit; with three digits, for example,
	 * digitViews[2] is reset. typedPassword is left unchanged until the next digit press.
	 */
	private void deleteLastDigit() {
		if(enteredDigits.size()==0){
			return;
		}
		ImageView digitView = digitViews.get(enteredDigits.size()-1);
		digitView.setImageResource(R.drawable.ic_recorder_display_normal);
		enteredDigits.remove(enteredDigits.size()-1);
	}

	/**
	 * Builds the code-entry dialog, embedding the email as it is at build time; this is why the
	 * add-email flow rebuilds the dialog after saving a new address.
	 */
	private AlertDialog createForgetPasswordDialog(){
		final AlertDialog dialog;

		View view = LayoutInflater.from(this).inflate(R.layout.forget_password_dialog, null);
		TextView content = (TextView) view.findViewById(R.id.forget_password_content);
		verificationInput = (EditText) view.findViewById(R.id.enter_verification);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		String first = getResources().getString(R.string.app_forget_password_send_email_verification);
		String second = getResources().getString(R.string.app_forget_password_send_email_verification_senond);
		content.setText(first + "(" + email + ")" + second);

		dialog = new AlertDialog.Builder(this).setView(view).create();
		// Touching outside does not dismiss the dialog. Back still does, because the key listener
		// returns false and only adds a toast.
		dialog.setCanceledOnTouchOutside(false);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String verification = "";
				if (verificationInput != null) {
					verification = verificationInput.getText().toString();
				}
				// Every branch resets forgotPasswordPending. Only an exact string match with
				// verificationCode opens password creation and closes the dialog; empty or wrong
				// input leaves it open with a toast.
				if (TextUtils.isEmpty(verification)) {
					forgotPasswordPending =false;
					Toast.makeText(AppNumberUnlockActivity.this, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
				} else {
					//Verification code comparison
					if (TextUtils.equals(verification, verificationCode)) {
						forgotPasswordPending =false;
						openCreatePassword();
						dialog.dismiss();
					} else {
						forgotPasswordPending =false;
						Toast.makeText(AppNumberUnlockActivity.this,
								getResources().getString(R.string.app_unlock_input_verification_wrong), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
                forgotPasswordPending =false;
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					Toast.makeText(AppNumberUnlockActivity.this,
							getResources().getString(R.string.app_unlock_dismiss_forget_dialog_tips),Toast.LENGTH_SHORT).show();
				}
				// Returning false lets the dialog's default Back handling run after the toast.
				return false;
			}
		});
		return dialog;
	}

	/**
	 * Builds the dialog that saves a typed address to "email_account_name" and starts a code send.
	 * An empty entry only shows a toast and leaves the dialog open.
	 */
	private AlertDialog createAddEmailDialog(){
		final AlertDialog dialog;

		View view = LayoutInflater.from(this).inflate(R.layout.add_email_account_dialog, null);
		final EditText emailAddress = (EditText)view.findViewById(R.id.enter_email_account);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.setCanceledOnTouchOutside(false);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailAccount = emailAddress.getText().toString();
				if(TextUtils.isEmpty(emailAccount)){
					Toast.makeText(AppNumberUnlockActivity.this, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				if(debugEnabled){
					Log.d(tag, "bindEmailAccount()  email : "+emailAccount);
				}
				email = emailAccount;
				PreferenceStore.putValue(getApplicationContext(), "email_account_name", emailAccount);
				// The request starts before the verification dialog is rebuilt below. Its success
				// callback reads forgetPasswordDialog and verificationInput only when it runs, so
				// it shows the rebuilt dialog.
				sendVerificationCode();
				dialog.dismiss();
				// Rebuild the verification dialog so it shows the new address
				forgetPasswordDialog=null;
				forgetPasswordDialog=createForgetPasswordDialog();
				if(loadingDialog!=null){
					loadingDialog.show();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Reuses a single AsyncHttpClient across sends but replaces verificationCode on every call, so
	 * only the code from the latest send can match.
	 */
	private void sendVerificationCode(){
		// The registry is built on every call but is only used the first time, when the client is
		// created.
		SchemeRegistry httpClient = createHttpClient(false, 80, 443);

		if(asyncHttpClient==null){
			asyncHttpClient =new AsyncHttpClient(httpClient);
		}
		//Set the waiting time
		asyncHttpClient.setTimeout(7*1000);

		//Random generation 6-digit code
		int temp = 100000 + new SecureRandom().nextInt(900000);
		// nextInt(900000) returns 0 to 899999, so the code ranges from 100000 to 999999 and always
		// has six digits; a draw of 0 gives 100000.
		verificationCode = String.valueOf(temp);
		// Uri.encode escapes the address for the query string; the code is appended raw, since it
		// contains only digits.
		String emailUrl = ApiConfig.hostUrl("https://api.mailer.example/sms/sendemailcr.php?email=")+ Uri.encode(email)+"&pass="+temp;

		if(debugEnabled){
			Log.d(tag, "sendVerificationCode()");
		}
		asyncHttpClient.get(emailUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(loadingDialog!=null){
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}
				if(forgetPasswordDialog !=null){
					if(verificationInput!=null){
						verificationInput.setText("");
					}
					forgetPasswordDialog.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				Toast.makeText(AppNumberUnlockActivity.this,getResources().getString(R.string.app_unlock_get_code_verification_failed),Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a non-cancelable, full-size loading overlay; only the request callbacks and onDestroy
	 * close it.
	 */
	private Dialog createLoadingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.msg_loading_layout);
		Dialog loadingDialog = new Dialog(context, R.style.msg_loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	private void openCreatePassword(){
		Intent intent = new Intent();
		intent.setClass(this, ApplockCreatePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Registers plain sockets for http and an SSL factory for https on the given ports, replacing
	 * ports below 1 with 80 and 443. The flag selects MySSLSocketFactory's fixed factory instead
	 * of the default one. The only caller passes false, 80 and 443.
	 */
	private SchemeRegistry createHttpClient(boolean fixNoSuchAlgorithmException, int httpPort, int httpsPort) {
		if (fixNoSuchAlgorithmException) {
			Log.d("AsyncHttpClient", "Beware! Using the fix is insecure, as it doesn't verify SSL certificates.");
		}

		if (httpPort < 1) {
			httpPort = 80;
			Log.d("AsyncHttpClient", "Invalid HTTP port number specified, defaulting to 80");
		}

		if (httpsPort < 1) {
			httpsPort = 443;
			Log.d("AsyncHttpClient", "Invalid HTTPS port number specified, defaulting to 443");
		}

		SSLSocketFactory sf;
		if (fixNoSuchAlgorithmException) {
			sf = MySSLSocketFactory.getFixedSocketFactory();
		} else {
			sf = SSLSocketFactory.getSocketFactory();
		}

		SchemeRegistry client = new SchemeRegistry();

		client.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
		client.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("https", sf, httpsPort));

		return client;

	}

}
