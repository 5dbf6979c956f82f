/*
 * Plain holder for a reply with a message string and a result string.
 */
package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 *   "message": "string",
 *   "result": "string"
 * }
 */
public class RequestCodeInfo implements Serializable{

    public String message;
    public String result;

}
