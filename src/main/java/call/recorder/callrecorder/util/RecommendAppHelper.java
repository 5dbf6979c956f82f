/*
 * Builds a list of other apps to recommend from a JSON string in remote config. loadAppsFromConfig
 * parses it into the shared static recommendedAppList, getNavigateBarApps copies that list out
 * under a lock and empties it, and fetchRecommendAppsAsync filters the copy on a background thread
 * and posts the result on the EventBus as a RecommendAppListEvent. Installed checks go through
 * checkAppInstalled, which can also record installed apps in PreferenceStore.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.event.RecommendAppListEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppHelper {

    /**
     * JSON field names: recommendAppsKey names the array inside the config object, and the others
     * below name fields of each entry.
     */
    private static String recommendAppsKey  = "recommend_apps";
    private static String packageNameKey    = "packagename";
    private static String uriKey            = "uri";
    private static String titleKey          = "title";
    private static String detailKey         = "detail";
    private static String iconUrlKey        = "icon_url";
    private static String pushAppsKey       = "push_apps";


    /**
     * Returns null instead of throwing when the package name cannot be read.
     */
    private static String readPackageName(Context context){
        String packageName = null;


        try {
            packageName = context.getPackageName();
        } catch (Exception e){
            e.printStackTrace();
        }

        return packageName;
    }


    /**
     * Returns true for an empty package name, false when the lookup throws, for example for an
     * unknown package, and true when the lookup returns info with a package name.
     */
    public static boolean checkAppInstalled(Context context, String packageName, boolean isNeedStorage) {

        PackageManager packageManager = context.getPackageManager();
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }

        boolean installed;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (!TextUtils.isEmpty(info.packageName)) {
                installed = true;
                // When isNeedStorage is false the flag is stored under the package name with dots
                // replaced by underscores, so com.example.app is stored as com_example_app; a
                // failure to store leaves the result unchanged.
                if(!isNeedStorage){
                    try {
                        PreferenceStore.putValue(context, packageName.replaceAll("\\.", "_"), installed);
                    }catch (Exception e){
                        // storing the flag is best effort
                    }
                }
            }else{
                installed = false;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Shared by loadAppsFromConfig and getNavigateBarApps; it starts empty and is emptied again
     * before getNavigateBarApps returns.
     */
    private static List<RecommendAppInfo> recommendedAppList = new ArrayList<>();
    /**
     * Synchronized because it fills, copies and clears the shared static list; the returned copy
     * stays valid after that list is cleared.
     */
    public static synchronized List<RecommendAppInfo> getNavigateBarApps() {

        RecommendAppHelper.recommendedAppList.clear();
        RecommendAppHelper.loadAppsFromConfig("navigate_bar_app", recommendAppsKey);

        ArrayList<RecommendAppInfo> duplicatedList = new ArrayList<>(RecommendAppHelper.recommendedAppList);
        RecommendAppHelper.recommendedAppList.clear();

        return duplicatedList;
    }


    /**
     * isLatest is passed to checkAppInstalled as isNeedStorage, so installed flags are stored only
     * when it is false.
     */
    public static void fetchRecommendAppsAsync(final Context context, final boolean isLatest) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<RecommendAppInfo> list = new ArrayList<>();

                list.clear();
                try {
                    List<RecommendAppInfo> array = RecommendAppHelper.getNavigateBarApps();
                    if(array != null && array.size() > 0){

                        for(RecommendAppInfo info : array){
                            // Entries are skipped when they name this app, are already installed,
                            // or have an empty package name, which checkAppInstalled reports as
                            // installed. Entries with an empty title are skipped as well.
                            if(TextUtils.equals(RecommendAppHelper.readPackageName(context), info.packageName) || RecommendAppHelper.checkAppInstalled(context, info.packageName, isLatest)){

                            }else if(TextUtils.isEmpty(info.title) || info.title == ""){

                            }else {
                                // Each accepted entry is copied into a new object rather than
                                // posting the objects built from config.
                                RecommendAppInfo recommendAppInfo = new RecommendAppInfo();
                                recommendAppInfo.packageName = info.packageName;
                                recommendAppInfo.uri = info.uri;
                                recommendAppInfo.title = info.title;
                                recommendAppInfo.description = info.description;
                                recommendAppInfo.iconUrl = info.iconUrl;

                                list.add(recommendAppInfo);
                            }

                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Posted in finally, so subscribers receive an event even after an exception,
                    // holding only the entries accepted before it, or an empty list when config
                    // yields nothing.
                    RecommendAppListEvent event = new RecommendAppListEvent();
                    event.setList(list);

                    EventBus.getDefault().post(event);
                }

            }
        });
        thread.setName("recommend_nav");
        thread.start();
    }

    /**
     * Expects the remote config value to be a JSON object whose array under key lists the apps;
     * entries without a package name are dropped, and a missing array leaves the list empty.
     */
    private static void loadAppsFromConfig(String remoteConfigKey, String key){
        try {
            RemoteConfigManager mRemoteConfigManager = RemoteConfigManager.getInstance();
            String jsonAppsString = mRemoteConfigManager.getRemoteConfig().getString(remoteConfigKey);

            try {
                if(!TextUtils.isEmpty(jsonAppsString)){
                    // Clears before parsing so entries from an earlier load cannot accumulate.
                    RecommendAppHelper.recommendedAppList.clear();

                    JSONObject jsonAppsObj = new JSONObject(jsonAppsString);

                    JSONArray arrayApp = JsonUtils.getJsonArrayOrNull(jsonAppsObj, key);
                    if(arrayApp == null){
                        return;
                    }

                    // A malformed entry throws out of the loop, keeping only the entries added
                    // before it.
                    for(int ii=0; ii<arrayApp.length(); ii++){
                        JSONObject jsonApp = arrayApp.getJSONObject(ii);
                        String packagename = JsonUtils.getStringOrEmpty(jsonApp, packageNameKey);
                        String uri = JsonUtils.getStringOrEmpty(jsonApp, uriKey);

                        if(!TextUtils.isEmpty(packagename) &&
                                !TextUtils.isEmpty(packagename)){

                            RecommendAppInfo info = new RecommendAppInfo();
                            info.packageName = packagename;
                            info.uri = uri;
                            info.iconUrl     = JsonUtils.getStringOrEmpty(jsonApp, iconUrlKey);
                            info.title     = JsonUtils.getStringOrEmpty(jsonApp, titleKey);
                            info.description     = JsonUtils.getStringOrEmpty(jsonApp, detailKey);

                            RecommendAppHelper.recommendedAppList.add(info);

                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
