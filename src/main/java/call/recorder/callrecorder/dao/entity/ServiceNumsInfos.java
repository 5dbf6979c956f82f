/*
 * Wraps a reply whose data is a Gson JsonArray kept undecoded. setResult stores its argument into
 * data, and toString prints that array under the label list.
 */
package call.recorder.callrecorder.dao.entity;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class ServiceNumsInfos implements Serializable{
    private String ret;
    private String msg;
    private JsonArray data;
    public ServiceNumsInfo[] list;

    public JsonArray getResult() {
        return data;
    }

    public void setResult(JsonArray  list) {
        this.data = list;
    }

    @Override
    public String toString() {
        return "{" +
                "list:" + data +
                "}";
    }
}
