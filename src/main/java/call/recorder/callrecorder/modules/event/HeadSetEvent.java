/*
 * Holds a headset connection state, using the two int constants as values.
 */
package call.recorder.callrecorder.modules.event;

/**
 * 耳机插拔事件
 */
public class HeadSetEvent {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECT = 1;

    /**
     * Defaults to STATE_DISCONNECTED.
     */
    public int connectState = HeadSetEvent.STATE_DISCONNECTED;
}
