package call.recorder.callrecorder.commons.google;

/**
 * google 访问异常
 */
public class GoogleAccessException extends Exception{
}
