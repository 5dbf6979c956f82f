package call.recorder.callrecorder.network.merge;

/**
 * Reply {ret, msg} of the server's recording delete.
 */
public class OnLineAudioDeleteResult {
    private String ret;
    private String msg;

    @Override
    public String toString() {
        return "OnLineAudioDeleteResult{ret=" + ret + ", msg='" + msg + "'}";
    }
}
