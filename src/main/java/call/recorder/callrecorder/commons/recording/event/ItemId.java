/*
 * Holder for one int identifier, fixed at construction, with no setter.
 */
package call.recorder.callrecorder.commons.recording.event;

public class ItemId {
	private int value;

	public ItemId(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
