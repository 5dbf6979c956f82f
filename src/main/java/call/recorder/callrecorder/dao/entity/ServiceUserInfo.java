/*
 * Serializable holder for a user's service state: validity, status, uid, created and expiry date
 * strings, and an is_trial int.
 */
package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 *"ret" : "0",
 *"msg" : "success",
 *"data" : {
 *"valid" : true,
 *"status" : 0
 * }
 * }
 */
public class ServiceUserInfo implements Serializable{

    public boolean valid;
    public int status;
    public String uid;
    public String date_created;
    public String date_expired;
    public int is_trial;

}
