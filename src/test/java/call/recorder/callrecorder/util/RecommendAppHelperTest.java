package call.recorder.callrecorder.util;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.event.RecommendAppListEvent;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppHelperTest {

    private List<RecommendAppInfo> posted;

    @Subscribe
    public void onList(RecommendAppListEvent event) {
        posted = event.getList();
    }

    @Before
    public void setUp() {
        MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
        AppStart.restoreRemoteConfig();
    }

    /** The apps of remote config navigate_bar_app are offered, less this app and entries without a title. */
    @Test
    public void recommendedAppsComeFromRemoteConfig() {
        AppStart.remoteConfig("navigate_bar_app", "{\"recommend_apps\":["
                + "{\"packagename\":\"call.recorder.automatic.acr\",\"title\":\"Call Recorder\"},"
                + "{\"packagename\":\"com.example.notes\",\"uri\":\"market://details?id=com.example.notes\","
                + "\"title\":\"Notes\",\"detail\":\"Write it down\",\"icon_url\":\"\"},"
                + "{\"packagename\":\"com.example.blank\",\"title\":\"\"}]}");
        EventBus.getDefault().register(this);
        RecommendAppHelper.fetchRecommendAppsAsync(RuntimeEnvironment.getApplication(), true);
        AppStart.waitUntil("apps posted", () -> posted != null);

        assertEquals(1, posted.size());
        assertEquals("com.example.notes", posted.get(0).packageName);
        assertEquals("Notes", posted.get(0).title);
        assertEquals("Write it down", posted.get(0).description);
        assertEquals("market://details?id=com.example.notes", posted.get(0).uri);
    }
}
