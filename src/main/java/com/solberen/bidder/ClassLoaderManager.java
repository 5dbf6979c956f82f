package com.solberen.bidder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

class ClassLoaderManager {

    private static final Logger logger = new Logger("ClassLoaderManager");

    private final File sdkFile;
    private final ExecutorService executor;
    private final KeyValueStore preferences;
    private final KeyValueStore secureStore;
    private final Context context;
    private final AppMonetConfiguration configuration;
    private final String bucketNumber;

    private File oldSdkFile;
    private final File dexDir;
    private final SimpleFileLock fileLock;
    private Map<String, String> logParams = null;

    ClassLoaderManager(Context context, ExecutorService executorService, KeyValueStore preferences,
                              KeyValueStore secureStore, AppMonetConfiguration configuration) {
        this.executor = executorService;
        sdkFile = new File(context.getFilesDir(), "monetcore.dex");
        oldSdkFile = new File(context.getFilesDir(), "oldmonetcore.dex");
        this.preferences = preferences;
        this.secureStore = secureStore;
        this.context = context;
        this.configuration = configuration;

        dexDir = new File(context.getFilesDir(), "mDex");
        if (!dexDir.exists()) {
            dexDir.mkdir();
        } else {
            deleteFiles(dexDir);
        }

        String bucket = preferences.getString("bucketNumber", "");
        if(bucket.equals("")) {
            bucket = String.valueOf(pickBucketNumber());
        }
        bucketNumber = bucket;

        fileLock = new ContextFileLock(context);
    }

    private MonetHttpRequest createRequest(String url, Map<String, String> headers) throws KeyManagementException, NoSuchAlgorithmException {
        MonetHttpRequest request = MonetHttpRequest.get((CharSequence) url);
        if (null != headers) {
            request.headers(headers);
        }

        // add the client keys only when all three are stored
        String iwk = secureStore.getString("iwk", "");
        String nork = secureStore.getString("nork", "");
        String bmk = secureStore.getString("bmk", "");
        if (iwk != null && !iwk.isEmpty() && nork != null && !nork.isEmpty() && bmk != null && !bmk.isEmpty())
            request.clientKeys(new MonetHttpRequest.ClientKeyParams(Integer.parseInt(nork), Integer.parseInt(iwk), Integer.parseInt(bmk)));

        request.readTimeout(15000);
        request.connectTimeout(15000);
        request.options().setEnabled(true);
        request.prepare();
        request.useCaches(false);
        return request;
    }

    private DexClassLoader createClassLoader(File sdkLocation) {
        return new DexClassLoader(sdkLocation.getAbsolutePath(), dexDir.getAbsolutePath(), null, context.getClassLoader());
    }

    void loadAsync(final ClassLoaderCallback<DexClassLoader> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String hashKey = null;
                try {
                    // wait until lock
                    while (!fileLock.tryLock()) {
                        Thread.sleep(10);
                    }

                    // run loader
                    logParams = buildLogParams("etag");
                    if (!(sdkFile.exists() && verifyFileHash(sdkFile, "hashKey", null))) {
                        preferences.putString("eTag", "");
                    }

                    MonetHttpRequest request = createRequest(buildRequestUrl(), buildHeaders());

                    String eTag = preferences.getString("eTag", "");
                    if (eTag == null) eTag = "";
                    boolean validate = !eTag.isEmpty();
                    boolean unchanged = validate && (request.ifNoneMatch(eTag).notModified()
                            || (request.eTag() != null && request.eTag().equals(eTag.replace("\"", ""))));
                    hashKey = request.eTag();

                    // server responded with "no new dex"
                    if (unchanged) {
                        if (sdkFile.exists() && verifyFileHash(sdkFile, "hashKey", hashKey)) {
                            if (loadSdk(callback, hashKey)) {
                                // loaded, we're done, don't request new dex file
                                return;
                            }
                        }
                    }

                    if (request.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                        logParams = buildLogParams("redirect");
                        String locationUrl = request.location();
                        request = createRequest(locationUrl, null);
                    }

                    logParams = buildLogParams("other");
                    // server responded with success
                    if (request.ok()) {
                        logParams = buildLogParams("download");
                        // copy into old
                        copyFile(sdkFile, oldSdkFile);
                        request.receive(sdkFile);
                        preferences.putString("hashKey", calculateMd5(sdkFile));
                        preferences.putString("eTag", hashKey);
                        loadSdk(callback, hashKey);
                    }
                    // server responded with "no dex available"
                    else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                        callback.onFailure();
                    }
                    // other response, but the stored sdk is still valid
                    else if (sdkFile.exists() && verifyFileHash(sdkFile, "hashKey", hashKey)) {
                        loadSdk(callback, hashKey);
                        return; // keep the stored eTag
                    } else {
                        // eTag failed something is wrong....
                        loadSdk(callback, hashKey);

                        // do log
                        preferences.putString("eTag", "");
                        ErrorReporter.report(new IllegalStateException(), "requestErrorCode:" + request.code(), logParams);
                    }

                } catch (Exception e) {
                    logger.warn("Error loading sdk. " + e);
                    try {
                        boolean status = loadSdk(callback, hashKey);
                        logParams = buildLogParams("");
                        logParams.put("ll", String.valueOf(status));
                        if (e instanceof MonetHttpRequest.HttpRequestException) {
                            ErrorReporter.report(e, "httpException", logParams);
                        } else {
                            ErrorReporter.report(e, "loaderOne", logParams);
                        }
                    } catch (Exception ee) {
                        ErrorReporter.report(e, "loaderTwo", buildLogParams(""));
                        callback.onFailure();
                    }
                } finally {
                    try {
                        fileLock.release();
                    } catch (SimpleFileLock.SimpleFileLockAccessException e) {
                        logParams = buildLogParams("");
                        ErrorReporter.report(e, "releaseLock", logParams);
                    }
                }
            }
        });
    }

    private Map<String,String> buildLogParams(String debug) {
        Map<String,String> params = new HashMap<>();
        params.put("ed", debug);
        String etag = preferences.getString("eTag", "");
        params.put("etcc", etag);
        params.put("cc", String.valueOf(sdkFile.exists()));
        String key = preferences.getString("hashKey", "");
        params.put("cch", key);
        params.put("oc", String.valueOf(oldSdkFile.exists()));
        key = preferences.getString("oldHashKey", "");
        params.put("och", key);
        return params;
    }

    private void copyFile(File from, File to) {
        try {
            if (!from.exists()) {
                return;
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                byte[] buf = new byte[1024];
                int len;
                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } catch (Throwable t) {
                in.close();
                throw t;
            }
            try {
                in.close();
                String hash = preferences.getString("hashKey", "");
                if(!hash.isEmpty()) {
                    preferences.putString("oldHashKey", hash);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, "createOldFile");
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "createOldFile");
        }
    }

    /*
    Loads the current sdk if its hash checks out, otherwise the previous one.
     */
    private boolean loadSdk(final ClassLoaderCallback<DexClassLoader> callback, String hashKey) {
        boolean worked = false;
        if(sdkFile.exists() && verifyFileHash(sdkFile, "hashKey", hashKey)) {
            worked = tryLoadFile(sdkFile, callback);
        } else if (oldSdkFile.exists() && verifyFileHash(oldSdkFile, "oldHashKey", null)) {
            worked = tryLoadFile(oldSdkFile, callback);
        } else {
            callback.onFailure();
        }

        return worked;
    }

    private boolean tryLoadFile(File file, ClassLoaderCallback<DexClassLoader> callback) {
        boolean worked = false;
        try {
            DexClassLoader loader = createClassLoader(file);
            loader.loadClass("com.solberen.bidder.core.SdkManager");
            callback.onLoaded(loader);
            worked = true;
        } catch (Exception e) {
            ErrorReporter.report(e, "loaderError_" + file.getName(), logParams);
        }
        return worked;
    }

    private boolean verifyFileHash(File file, String hashName, String hashOveride) {
        String hashInUse = preferences.getString(hashName, "");
        String currentHash = calculateMd5(file);
        String md5 = currentHash;
        if (hashOveride != null && !hashOveride.isEmpty()) {
            md5 = hashOveride.replace("\"", "");
        }

        boolean valid = true;
        if (!hashInUse.equals(currentHash) ||
            !hashInUse.equals(md5)) {
            valid = false;

            if (file.delete()) {
                logParams = buildLogParams(null);
                ErrorReporter.report(new MonetException(), "corrupted_modify", logParams);
                preferences.putString(hashName, "");
            }
        }

        return valid;
    }

    private String buildRequestUrl() {
        Uri.Builder builder = Uri.parse("https://sdk.adserver.example/").buildUpon()
                .appendQueryParameter("aid", configuration.applicationId)
                .appendQueryParameter("osv", Uri.encode(String.valueOf(Build.VERSION.SDK_INT)))
                .appendQueryParameter("os", Uri.encode(String.valueOf(1)))
                .appendQueryParameter("r", Uri.encode(String.valueOf(DeviceInfo.isRooted())))
                .appendQueryParameter("wv", Uri.encode("3.1.2"))
                .appendQueryParameter("mfg", Uri.encode(Build.MANUFACTURER))
                .appendQueryParameter("mo", Uri.encode(Build.MODEL))
                .appendQueryParameter("t", Uri.encode(Build.TYPE))
                .appendQueryParameter("f", "mopub")
                .appendQueryParameter("s", bucketNumber)
                .appendQueryParameter("si", Uri.encode(String.valueOf(DeviceInfo.getSessionId())));
        if (SdkHolder.getInstance() != null) {
            PackageInfo pInfo = DeviceInfo.getPackageInfo(SdkHolder.getInstance().context);
            if (pInfo != null) {
                builder
                        .appendQueryParameter("bvn", Uri.encode(pInfo.versionName))
                        .appendQueryParameter("bvc", Uri.encode(String.valueOf(pInfo.versionCode)))
                        .appendQueryParameter("b", Uri.encode(pInfo.packageName));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.appendQueryParameter("a", Build.SUPPORTED_ABIS[0]);
        } else {
            builder.appendQueryParameter("a", Build.CPU_ABI);
        }

        String url = builder.build().toString();
        return url;
    }

    private String calculateMd5(File file) {
        String md5Out = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e, "calculateMD5");
            return md5Out;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            ErrorReporter.report(ex, "calculateMD5");
            return md5Out;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            byte[] md5Bytes = md5.digest();

            BigInteger bigInt = new BigInteger(1, md5Bytes);
            md5Out = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException ex) {
            ErrorReporter.report(ex, "calculateMD5");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                ErrorReporter.report(e, "calculateMD5_finally");
            }
        }

        return md5Out;
    }

    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        PackageInfo pInfo = DeviceInfo.getPackageInfo(context);
        headers.put("X-AM-Aid", configuration.applicationId);
        if (pInfo != null) {
            headers.put("X-AM-B", pInfo.packageName);
            headers.put("X-AM-Bvn", pInfo.versionName);
            headers.put("X-AM-Bvc", String.valueOf(pInfo.versionCode));
        }
        headers.put("X-AM-Osv", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("X-AM-Os", String.valueOf(1));
        headers.put("X-AM-R", String.valueOf(DeviceInfo.isRooted()));
        headers.put("X-AM-Mfg", Build.MANUFACTURER);
        headers.put("X-AM-Mo", Build.MODEL);
        headers.put("X-AM-Mi", Build.ID);
        headers.put("X-AM-P", Build.PRODUCT);
        headers.put("X-AM-T", Build.TYPE);
        headers.put("X-AM-F", "mopub");
        headers.put("X-AM-S", bucketNumber);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headers.put("X-AM-A", Build.SUPPORTED_ABIS[0]);
        } else {
            headers.put("X-AM-A", Build.CPU_ABI);
        }
        headers.put("X-AM-WV", "3.1.2");
        try {
            headers.put("X-AM-SS", DeviceInfo.getScreenSize(context));
        } catch (Exception e) {
            headers.put("X-AM-SS", "null");
        }
        headers.put("X-AM-Si", String.valueOf(DeviceInfo.getSessionId()));
        return headers;
    }

    private void deleteFiles(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private int pickBucketNumber() {
        Random random = new Random();
        int bucketNumber = random.nextInt(100);
        preferences.putString("bucketNumber", String.valueOf(bucketNumber));
        return bucketNumber;
    }

    static class MonetException extends Exception {

    }
}
