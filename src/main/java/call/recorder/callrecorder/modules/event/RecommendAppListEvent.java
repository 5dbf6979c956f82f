/*
 * Holds a list of RecommendAppInfo by reference, so sender and receivers share the same list.
 */
package call.recorder.callrecorder.modules.event;

import call.recorder.callrecorder.util.RecommendAppInfo;

import java.util.List;

/**
 * 推荐APP列表事件
 */
public class RecommendAppListEvent {
    private List<RecommendAppInfo> list;

    /**
     * Returns null until setList is called.
     */
    public List<RecommendAppInfo> getList() {
        return list;
    }

    public void setList(List<RecommendAppInfo> list) {
        this.list = list;
    }
}
