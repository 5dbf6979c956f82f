/*
 * Wraps one RecommendAppInfo, though the accessors are named differently from the field appInfo.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.util.RecommendAppInfo;

/**
 * 推荐APP事件
 */
public class RecommendAppEvent {
    private RecommendAppInfo appInfo;

    /**
     * Returns null until the setter is called.
     */
    public RecommendAppInfo getRecommendAppInfo() {
        return appInfo;
    }

    public void setRecommendAppInfo(RecommendAppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
