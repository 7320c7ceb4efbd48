/*
 * Reads every broadcast the same way: the connection state gives one boolean, and the action
 * decides which setting receives it.
 */
package mag.com.test.headset;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Follows the headset and A2DP connection states. "connectHeadset" and "connectPhone" tell
 * TimerWorker and the widgets whether a device is connected; a headset that connects becomes the
 * chosen headset, and the battery screen is told to select it (btMessage 7550).
 */
public class BT_receiver extends BroadcastReceiver {
	public static String headsetName = "...";
	public static String headsetAddress = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state counts as disconnected.
		boolean connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
				BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Only the A2DP action updates connectPhone; any other action is handled as a headset
		// change.
		if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
			settings.putBoolean("connectPhone", connected).commit();
			return;
		}
		settings.putBoolean("connectHeadset", connected);
		// A disconnect keeps the last headset's name and address, both in the statics and in the
		// settings.
		if (!connected) {
			settings.commit();
			return;
		}
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		headsetName = device.getName();
		headsetAddress = device.getAddress();
		// commit writes synchronously, so the settings already hold the new headset when the
		// broadcast goes out.
		settings.putString("btHeadName", headsetName).putString("btHeadAddress", headsetAddress).commit();
		context.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7550)
				.setPackage(context.getPackageName()));
	}
}
