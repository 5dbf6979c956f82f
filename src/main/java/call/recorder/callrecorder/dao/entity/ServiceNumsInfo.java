package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 * "phone_number": "...",
 * "feature": "...",
 * "region": "China",
 * "flag": 1,
 * "area": "Beijing",
 * }
 */
public class ServiceNumsInfo implements Serializable{

    public String phone_number;//手机号码
    public String region;//地区
    /**
     * Held as a String although the sample carries a number.
     */
    public String flag;
    public String feature;//手机号特征码
    public String area;//地区


}
