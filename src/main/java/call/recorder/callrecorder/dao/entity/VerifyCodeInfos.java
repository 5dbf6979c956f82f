package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Backend reply {ret, msg, data} of a code verification reply; data holds a VerifyCodeInfo.
 */
public class VerifyCodeInfos implements Serializable {
    private String ret;
    private String msg;
    private JsonObject data;

    public String getRet() {
        return ret;
    }

    /**
     * Returns the data field under a different accessor name.
     */
    public JsonObject getResult() {
        return data;
    }

    @Override
    public String toString() {
        return "VerifyCodeInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
