/*
 * Plain data holder with public fields that callers fill and read; it has no behaviour of its own.
 */
package device;

/**
 * One paired device as the battery screen lists it.
 */
public class BtDeviceInfo {
	public String name;
	public String address;
	/** Profile names, one a line. */
	public String description;
	public int iconRes;
	public int index;
	public String bondState;
	/** 1: hands-free or headset, 2: that and A2DP, 3: A2DP only. */
	public int profileFlags;
}
