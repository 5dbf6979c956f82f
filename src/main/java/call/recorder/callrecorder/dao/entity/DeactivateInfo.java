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
public class DeactivateInfo implements Serializable{

    /**
     * Matches the "data" object in the response shape above.
     */
    public boolean valid;
    public int status;
    public String uid;
}
