/*
 * Wraps a deactivation reply. ret and msg hold the top-level status strings, and data stays an
 * undecoded Gson JsonObject that callers read through getResult or replace through setResult.
 */
package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class DeactivateInfos implements Serializable {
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
        return "DeactivateInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
