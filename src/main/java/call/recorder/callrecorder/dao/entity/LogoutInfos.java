/*
 * Wraps a logout reply. ret and msg carry the top-level status, and data is kept as a raw Gson
 * JsonObject, which getResult exposes and setResult swaps.
 */
package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class LogoutInfos implements Serializable {
    private String ret;
    private String msg;
    private JsonObject data;

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getResult() {
        return data;
    }

    public void setResult(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LogoutInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
