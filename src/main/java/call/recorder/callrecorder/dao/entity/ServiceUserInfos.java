/*
 * Wraps a user-service reply. ret and msg hold the top-level status, and data stays a Gson
 * JsonObject that getResult returns and setResult replaces. toString prints those three fields and
 * leaves serviceUserInfo out.
 */
package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ServiceUserInfos implements Serializable{
    private String ret;
    private String msg;
    private JsonObject data;

    private ServiceUserInfo serviceUserInfo;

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
        return "ServiceUserInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
