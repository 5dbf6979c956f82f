/*
 * Wraps a subscription reply. ret and msg hold the top-level status, and data stays a raw Gson
 * JsonObject. getData and getResult both return that same object, and setResult replaces it.
 * toString prints only those three fields.
 */
package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class SubscriptionInfosForAcr implements Serializable {
    private String ret;
    private String msg;
    private JsonObject data;

    private SubscriptionInfoForAcr subscriptionInfo;

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getData() {
        return data;
    }

    public JsonObject getResult() {
        return data;
    }

    public void setResult(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SubscriptionInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
