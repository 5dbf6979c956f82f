package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Backend reply {ret, msg, data} of a code request (and survey) reply; data holds a RequestCodeInfo.
 */
public class RequestCodeInfos implements Serializable {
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
        return getClass().getSimpleName() + "{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
