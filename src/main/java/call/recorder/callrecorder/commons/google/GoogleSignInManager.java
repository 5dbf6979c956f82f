/*
 * Signs the user into a Google account with Drive file and app-folder access, then keeps the
 * account and one DriveManager built for it. GoogleDriveManager gets that service through
 * getDriveService. signIn reuses the last signed-in account when it already grants both scopes;
 * otherwise it launches the sign-in screen through a CallbackResultFragment and handles the result
 * under request code 1001. signOut clears the account and service, revokes access and reports back
 * through the listener. One SignInListener is held at a time: each signIn or signOut replaces it,
 * and detachListener clears it.
 */
package call.recorder.callrecorder.commons.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import call.recorder.callrecorder.CallRecorderApplication;
import call.recorder.callrecorder.commons.CallbackResultFragment;
import call.recorder.callrecorder.commons.google.drive.DriveManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

/**
 * 负责登录Google账号
 */

public class GoogleSignInManager {

    private static final String TAG = "d";
    private static GoogleSignInManager instance;
    private DriveManager driveService;
    private GoogleSignInAccount account;
    private int pendingState = 0;
    private Context context;
    private SignInListener listener;


    private GoogleSignInManager() {
        context = CallRecorderApplication.getInstance().getBaseContext();
    }

    /**
     * Creates the instance on first call, so every caller shares one account and one service.
     */
    public static GoogleSignInManager getInstance() {
        if (instance == null) {
            instance = new GoogleSignInManager();
        }
        return instance;
    }

    public DriveManager getDriveService() {
        // Built lazily, and only once an account is cached (for example after isSignedIn found
        // one). This path passes no result intent. Once built it is kept until signOut sets it
        // back to null.
        if (driveService == null && account != null) {
            driveService = new DriveManager(context, account, null);
        }
        return driveService;
    }

    /**
     * 判断是否登录了Google帐号
     */
    public boolean isSignedIn() {
        // Also refreshes the cached account that getDriveService and getAccountPerson read, so
        // calling this at startup lets a service be built without a new sign-in.
        account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null;
    }

    /**
     * 触发登录事件，是否已登录
     */
    public void signIn(CallbackResultFragment fragment, SignInListener listener) {
        this.listener = listener;
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        //用户已登录，并且已获取到许可
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            handleSignInAccount(signInAccount, null);
            if (listener != null) {
                listener.onSignInSuccess();
            }
        } else {
            // The request code 1001 must match the check in handleSignInResult. The result arrives
            // later, and the listener stored above receives it.
            fragment.startForResult(buildSignInClient().getSignInIntent(), 1001, new CallbackResultFragment.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent resultData) {
                    handleSignInResult(requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 创建登录客户端
     */
    private GoogleSignInClient buildSignInClient() {
        // Requests the same two Drive scopes that signIn checks, so after a successful sign-in
        // later calls take the reuse path.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .requestScopes(Drive.SCOPE_FILE)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
        return GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * 处理登录结果
     */
    private void handleSignInResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 1001) {
            // Any result other than RESULT_OK, such as the user cancelling, is reported as a
            // failure.
            if (resultCode != Activity.RESULT_OK) {
                // Sign in failed
                Log.e(TAG, "Sign-in failed.");
                if (listener != null) {
                    listener.onSignInFailed();
                }
                return;
            }

            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(resultData);
            if (getAccountTask.isSuccessful()) {
                // The account is stored and the service built before the listener is told, so
                // onSignInSuccess can use getDriveService at once.
                handleSignInAccount(getAccountTask.getResult(), resultData);
                if(listener!=null){
                    listener.onSignInSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onSignInFailed();
                }
                Log.e(TAG, "Sign-in failed.");
            }
        }
    }

    /**
     * 创建DriveService对象
     */
    private void handleSignInAccount(GoogleSignInAccount signInAccount, Intent resultData) {
        account = signInAccount;
        // An existing service is kept. Only the first account seen after a sign-out builds one,
        // and resultData is null on the reuse path.
        if (driveService == null) {
            driveService = new DriveManager(context, signInAccount, resultData);
        }
    }

    /**
     * 获取登录的帐号信息
     */
    public PersonInfo getAccountPerson() {
        GoogleSignInAccount signInAccount = account;
        if (signInAccount != null) {
            // Built from the cached account, which is null until isSignedIn or a sign-in sets it
            // and again after signOut.
            return new PersonInfo(signInAccount.getDisplayName(), signInAccount.getGivenName(), signInAccount.getFamilyName(), signInAccount.getEmail(),
                    signInAccount.getId(), signInAccount.getPhotoUrl());
        }
        return null;
    }

    /**
     * 账号退出
     */
    public void signOut(SignInListener listener) {
        this.listener = listener;
        GoogleSignInClient signInClient = buildSignInClient();
        signInClient.signOut();
        // Cleared at once, before the revoke finishes, so getDriveService returns null from here
        // on and GoogleDriveManager drops new requests.
        account = null;
        driveService = null;
        signInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The field is read when the task completes, so a detachListener call in between
                // suppresses the callback. The callback runs whether the revoke succeeded or
                // failed.
                if (GoogleSignInManager.this.listener != null) {
                    GoogleSignInManager.this.listener.onSignOutComplete();
                }
            }
        });
    }

    public void detachListener() {
        // Same effect as clearListener.
        clearListener();
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * 登录后的账号信息
     */
    public static class PersonInfo {
        public String personName;
        public String personGivenName;
        public String personFamilyName;
        public String personEmail;
        public String personId;
        public Uri personPhotoUri;

        public PersonInfo(String personName, String personGivenName, String personFamilyName, String personEmail, String personId, Uri personPhotoUri) {
            this.personName = personName;
            this.personGivenName = personGivenName;
            this.personFamilyName = personFamilyName;
            this.personEmail = personEmail;
            this.personId = personId;
            this.personPhotoUri = personPhotoUri;
        }

        @Override
        public String toString() {
            return "Person{" +
                    "personName='" + personName + '\'' +
                    ", personGivenName='" + personGivenName + '\'' +
                    ", personFamilyName='" + personFamilyName + '\'' +
                    ", personEmail='" + personEmail + '\'' +
                    ", personId='" + personId + '\'' +
                    ", personPhoto=" + personPhotoUri +
                    '}';
        }
    }

    public interface SignInListener {
        void onSignInSuccess();
        void onSignOutComplete();
        void onSignInFailed();
    }
}
