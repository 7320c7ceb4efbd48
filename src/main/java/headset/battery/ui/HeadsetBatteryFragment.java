/*
 * Shows the stored battery level of a chosen Bluetooth headset, lets the user pick the headset
 * from the bonded devices, and starts BatteryBTService to take a new reading. Shared state lives
 * in default SharedPreferences ("levelBT", "btHeadName", "btHeadAddress", "myRing"), in the static
 * devices array and in BT_receiver.headsetAddress. onCreate loads preferences and fills devices,
 * which onCreateView then needs to build the spinner. onStart registers a receiver for the
 * "mag.com.battery.Level" action, and that receiver drives the progress bar and level text as the
 * service reports back through integer "btMessage" codes.
 */
package headset.battery.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.bluetooth.BluetoothProfileNames;
import app.bluetooth.BluetoothUuids;
import device.BtDeviceInfo;
import device.DeviceAdapter;
import mag.com.test.headset.BT_receiver;
import mag.com.test.headset.InfoWidgetBat;
import mag.com.test.headset.MainActivity;
import mag.com.test.headset.R;
import mag.com.test.headset.batt.service.BatteryBTService;

public class HeadsetBatteryFragment extends Fragment implements View.OnClickListener
{ 

	/**
	 * Created again on each onStart, after the previous one is unregistered; onDestroy unregisters
	 * the last one.
	 */
	private BroadcastReceiver batteryReceiver; 
	public static String lastMessage = "";
	/**
	 * Percent read from "levelBT", with -1 when nothing is stored; -1 and 110 are both shown as no
	 * reading.
	 */
	private int batteryLevel;
	private int progressLevel;
	public ProgressBar progressBar;
	private Button connectButton;
	private Spinner deviceSpinner;
	private TextView levelText;
	private TextView percentText;


	private TextView statusText;
	private TextView atOutputText;
	/**
	 * Set at progress 60 and cleared at progress 20 and on connect; when progress reports -1 it
	 * picks which explanation text is shown.
	 */
	boolean lowBattery = false;
	public  View rootView;
	/**
	 * Static, so it outlives the fragment; spinner position p maps to devices[p-1] because
	 * position 0 holds the placeholder entry.
	 */
	public static BtDeviceInfo[] devices=null;
	DeviceAdapter deviceAdapter;
	/**
	 * 1 or 0 as stored under "myRing"; only refreshed by loadPreferences, not by the switch
	 * listener.
	 */
	int ringEnabled = 1;
	public static boolean reconnectPending = false;
	/**
	 * Twelve icons: indices 0 to 10 cover each ten percent and index 11 is the unknown icon.
	 */
	public static final int[] levelIcons = { R.drawable.batt_0,
		R.drawable.batt_10,
		R.drawable.batt_20,
		R.drawable.batt_30,R.drawable.batt_40,R.drawable.batt_50,R.drawable.batt_60,R.drawable.batt_70,R.drawable.batt_80,R.drawable.batt_90,
		R.drawable.batt_100,R.drawable.batt_unknown};
	/**
	 * Picks the icon by tens, e.g. 47 gives 47/10 = 4, so batt_40; 100 gives batt_100, and values
	 * above 100 such as 110, as well as -1, end on the unknown icon.
	 */
	public static int getBatteryIcon(int batteryLevel) {
		int icon;
		if (batteryLevel == 0) {
			icon = levelIcons[0];
		} else if (batteryLevel > 100) {
			icon = levelIcons[11];
		} else {
			icon = levelIcons[batteryLevel/10];
		}
		if (batteryLevel < 0) {
			return levelIcons[11];
		}
		return icon;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be loaded first so BT_receiver.headsetAddress is set before the devices
		// are listed.
		loadPreferences(getActivity());
		reconnectPending = false;
		try {
			// Fills the static devices array before onCreateView builds the spinner from it; on
			// failure devices stays null and no spinner is set up.
			refreshDevices("");
		}catch (Exception e){}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bluetooth_battery, container, false);
		// Reloaded here as well so the view shows the level last saved by the receiver or the
		// service.
		loadPreferences(getActivity());

		connectButton =  rootView.findViewById(R.id.connectButton);
		connectButton.setOnClickListener(this);		            


		levelText = rootView.findViewById(R.id.t_status);		
		statusText = rootView.findViewById(R.id.t_mainBat);

		percentText = rootView.findViewById(R.id.t_percentage);		
		percentText.setText("");
		atOutputText = rootView.findViewById(R.id.at_output);		
		atOutputText.setText("");

		progressBar =  rootView.findViewById(R.id.progressBar);	
		final ImageView iconBluetooth =  rootView.findViewById(R.id.bluetoothIcon);
		iconBluetooth.setImageResource(getBatteryIcon(batteryLevel));
		try {
			// Both branches leave the connect button visible with the progress bar hidden; only
			// the level text differs.
			if(batteryLevel !=-1 && batteryLevel !=110){
				connectButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				if(( batteryLevel !=110) & ( batteryLevel !=-1))
					levelText.setText(String.valueOf(batteryLevel)+"%");
				else
					levelText.setText( "???");
			}else{
				connectButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				levelText.setText(getString(R.string.feedback_checkbox_label));
			}
		}
		catch(Exception e){e.printStackTrace();}


		// With no bonded devices the spinner gets no adapter and no selection listener.
		if (devices!=null){	
			final List<BtDeviceInfo> list = new ArrayList<BtDeviceInfo>();
			// Entry 0 is a non-device prompt, so every real device sits one position later.
			BtDeviceInfo placeholder = new BtDeviceInfo();
			placeholder.name=getString(R.string.more_app_select_account);
			placeholder.iconRes=R.drawable.btico_unknown;
			list.add(placeholder);
			final int c = devices.length;
			for(int i=0; i< c;i++)
				list.add(devices[i]);

			try{
				System.gc();
				deviceAdapter = new DeviceAdapter(getActivity() , R.layout.list_row_device, R.id.text1, list);
				deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deviceSpinner = rootView.findViewById(R.id.spinnerHeadsets);
				deviceSpinner.setAdapter(deviceAdapter);
				deviceSpinner.setSelection(0);
				// Selects the saved headset, e.g. a match at devices[2] selects spinner position
				// 3.
				for (int i=0;i<c;i++){
					if( BT_receiver.headsetAddress.equals(devices[i].address)){
						deviceSpinner.setSelection(i+1);
						break;
					}
				}
				deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
						// position 0 is the placeholder entry
						if (position == 0)
							return;
						// BT_receiver.headsetAddress still holds the address loaded earlier, so
						// the check below detects a switch to a different device.
						saveHeadsetPrefs(getActivity(), devices[position -1].name, devices[position -1].address);	

						if(! BT_receiver.headsetAddress.equals(devices[position -1].address)){
							// Storing 110 makes the widget and the next load show no reading until
							// the new headset is measured.
							saveBatteryLevel(getActivity(), 110);
							batteryLevel = 110;
							levelText.setText( getString( R.string.feedback_checkbox_label));
							ImageView iconBluetooth =  rootView.findViewById(R.id.bluetoothIcon);
							iconBluetooth.setImageResource(getBatteryIcon(batteryLevel));
							InfoWidgetBat.updateWidget(getActivity());
						}
						System.gc();
					}
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}catch (Exception e){}

		}
		// Any stored value other than 0 shows the switch as on.
		Switch ringToggle = rootView.findViewById(R.id.ringToggle);
		if (ringEnabled == 0)
			ringToggle.setChecked(false);
		else
			ringToggle.setChecked(true);

		ringToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				// commit writes synchronously, but ringEnabled keeps its old value until the next
				// loadPreferences, in onResume or on connect.
				SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				if(isChecked)
					settings.putInt("myRing", 1);
				else
					settings.putInt("myRing", 0);	
				settings.commit();			    
			}
		});
		return rootView; 
	}

	@Override
	public void onDestroy() {   
		if (batteryReceiver!=null)
			getActivity().unregisterReceiver(batteryReceiver);
		try {
			// The widget reads "levelBT"; any exception here is ignored so super.onDestroy still
			// runs.
			InfoWidgetBat.updateWidget(getActivity());
		}
		catch (Exception e){}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the fields are refreshed; the views keep their text until a broadcast or a new
		// onCreateView.
		loadPreferences(getActivity());
		System.gc();
	}


	 
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Avoids a second registration when onStart runs again; if unregistering throws, the
			// field is cleared and a new receiver is made anyway.
			if (batteryReceiver!=null)
				getActivity().unregisterReceiver(batteryReceiver);
		}catch (Exception e){batteryReceiver=null;}

		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing code gives 0, which matches no branch, so such intents are ignored.
				final int message =  intent.getIntExtra("btMessage",0);
				if(message ==7576 ){
					// A missing "level" reads as 0, which shows as 0%.
					batteryLevel = intent.getIntExtra("level", 0);
					final ImageView iconBluetooth;
					try {
						connectButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						if( (batteryLevel !=-1) & (batteryLevel !=110))
							levelText.setText( String.valueOf(batteryLevel)+"%");
						else{
							levelText.setText("???");		
							statusText.setText(R.string.powerExplanation0);

						}
						percentText.setText("");
						if (rootView!=null){
							iconBluetooth =  rootView.findViewById(R.id.bluetoothIcon);
							iconBluetooth.setImageResource(getBatteryIcon(batteryLevel));
						}

					}
					catch(Exception e){e.printStackTrace();}
					// Saved and pushed to the widget even when the view update above threw.
					saveBatteryLevel(getActivity(), batteryLevel);
				}

				// Re-selects the spinner entry for BT_receiver.headsetAddress, with the same i+1
				// offset; a null devices array throws and is ignored.
				if (message==7550){
					try{	
						final int c = devices.length;
						for (int i=0;i< c;i++){
							if( BT_receiver.headsetAddress.equals(devices[i].address)){
								deviceSpinner.setSelection(i+1);
								break;
							}
						}
					}catch (Exception e){}
				}

				// Appends one line per message, so the text grows until the connect button clears
				// it; a missing extra is appended as the text "null".
				if (message==4574){
					try{	
						final String commands = intent.getStringExtra("atcommands");
						final CharSequence txt = atOutputText.getText()+commands+"\n";
						atOutputText.setText(txt);
					}catch (Exception e){}

				} 

				if (message==7577){
					progressLevel = intent.getIntExtra("progress", 0);
					try {
						// -1 ends a reading attempt: the button comes back and the explanation
						// depends on whether progress 60 was reached.
						if(progressLevel ==-1){
							connectButton.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							levelText.setText("???");
							percentText.setText("");
							if (lowBattery )
								statusText.setText(R.string.powerExplanation1);
							else
								statusText.setText(R.string.powerExplanation2);
							if (rootView!=null){
								final ImageView iconBluetooth =  rootView.findViewById(R.id.bluetoothIcon);
								// 110 maps to the unknown icon.
								iconBluetooth.setImageResource(getBatteryIcon(110));
							}
						}
						else
						{
							percentText.setText("");
							ImageView ringIcon = rootView.findViewById(R.id.ringIcon);
							connectButton.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);   
							progressBar.setProgress(progressLevel);
							statusText = rootView.findViewById(R.id.t_mainBat);
							// Only these values change the texts; any other value, e.g. 40, just
							// moves the bar and leaves percentText empty.
							switch (progressLevel) {	
							case 0:
								statusText.setText(R.string.powerExplanation2);ringIcon.setImageResource(R.drawable.battery_ring); 
								progressBar.setVisibility(View.VISIBLE);
								percentText.setText( "0%");
							break;
							case 20:
								statusText.setText(R.string.powerExplanation7);ringIcon.setImageResource(R.drawable.battery_alert); 
								percentText.setText("20%");
								lowBattery = false;
							break;
							case 25:
								statusText.setText(R.string.powerExplanation6); 
								percentText.setText( "25%");
							break;
							case 50:
								statusText.setText(R.string.powerExplanation5);
								percentText.setText( "50%");
							break;
							case 60:
								statusText.setText(R.string.powerExplanation4);ringIcon.setImageResource(R.drawable.battery_ring_red);
								lowBattery = true;
								percentText.setText( "60%");
							break;
							case 70:
								statusText.setText(R.string.powerExplanation8);ringIcon.setImageResource(R.drawable.battery_ring);  
								percentText.setText( "70%");
							break;
							case 90:
								statusText.setText(R.string.powerExplanation3);
								percentText.setText( "90%");
								// The service is stopped once progress reaches 90.
								stopBatteryService(getActivity());
							break;
							}    
							
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}
		};
		final IntentFilter intentFilter = new IntentFilter("mag.com.battery.Level");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
		ContextCompat.registerReceiver(getActivity(), batteryReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}  
	
	private void loadPreferences(Context c) {
		// Defaults: name "...", empty address, level -1 and ring 1.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		BT_receiver.headsetName =settings.getString("btHeadName", "...");
		BT_receiver.headsetAddress =settings.getString("btHeadAddress", "");
		batteryLevel =settings.getInt("levelBT", -1);
		ringEnabled =settings.getInt("myRing", 1);
	}

	/**
	 * Returns true when a non-phone device lists a matching profile id: with flags 1 that is id 1,
	 * with flags 0 ids 10 or 13; ids above 14 and id 2 are skipped. No UUID list gives false.
	 */
	private boolean supportsProfile(int flags,
			BluetoothDevice dev)
	{

		final int category = dev.getBluetoothClass().getMajorDeviceClass();
		boolean supported = false;
		if (category != BluetoothClass.Device.Major.PHONE)
		{
			final ParcelUuid[] uuids = dev.getUuids();
			if (uuids != null)
			{
				supported = false;
				for (final ParcelUuid uuid : uuids)
				{
					try
					{
						if (uuid.getUuid() != null)
						{
							final int id = BluetoothUuids.getProfileId(ParcelUuid.fromString(uuid
									.getUuid().toString()));
							if (((id > 14) | (id == 2)) == false)
							{
								if ((id == 1) & (flags == 1))
								{
									supported = true;
								}

								if ((id == 10) & (flags == 0))
								{
									supported = true;
								}

								if ((id == 13) & (flags == 0))
								{
									supported = true;
								}
							}
						}
					}
					catch (final Exception e)
					{
						// Resets the result, but the loop goes on, so a later matching UUID can
						// set it true again.
						supported = false;
					}
				}
			}
		}
		return supported;
	}

	/**
	 * Fills the icon and description from the major device class; icon btico_audio stays unless a
	 * case replaces it.
	 */
	private BtDeviceInfo buildDeviceEntry(BluetoothDevice dev) {

		int majorClass=-1;
		int iconMax=100;
		BtDeviceInfo result = new BtDeviceInfo();
		BluetoothClass c = dev.getBluetoothClass();

		majorClass = c.getMajorDeviceClass();
		result.iconRes= R.drawable.btico_audio;
		switch (majorClass) {
		case BluetoothClass.Device.Major.COMPUTER:
			result.description="COMPUTER";
			result.iconRes=R.drawable.btico_computer;
			break;

		case BluetoothClass.Device.Major.PHONE:
			result.description="PHONE";
			result.iconRes=R.drawable.btico_phone;
			break;

		case BluetoothClass.Device.Major.NETWORKING:
			result.description="NETWORKING";
			break;

		case BluetoothClass.Device.Major.AUDIO_VIDEO:

			// iconMax ranks icons so handsfree beats media and media beats headset whatever the
			// UUID order: ids 10 then 13 give headset with iconMax 14, then 13 < 14 gives media
			// with iconMax 9, and a later id 1 < 9 gives handsfree.
			final ParcelUuid[] uuids = dev.getUuids();
			if (uuids != null) {
				for (ParcelUuid uuid : uuids)
					try{
						if (uuid.getUuid()!=null){
							int id = BluetoothUuids.getProfileId(ParcelUuid.fromString(uuid.getUuid().toString()));
							boolean isHandsfree = (id == 1);
							if(isHandsfree & (id<iconMax)){
								result.iconRes=R.drawable.btico_handsfree;
								iconMax=id;
								Log.d("BTAddres", "Name "+dev.getName()+"  Addres="+dev.getAddress()	);
							}

							if (((id== 10) & (id<iconMax))){
								result.iconRes=R.drawable.btico_headset;
								iconMax=14;
							}
							if (((id== 13) & (id<iconMax))){
								result.iconRes=R.drawable.btico_media;
								iconMax=9;
							}
							// Each known profile name is added to the description on its own line.
							String nameProfile = BluetoothProfileNames.profileName(id);
							if( nameProfile!=null){
								if (result.description == null) result.description = nameProfile;
								else result.description += "\n" + nameProfile;
							}
						}
					}catch(Exception e){	continue;}


			}
			break;
		case BluetoothClass.Device.Major.PERIPHERAL:

			// The masked class value is compared against the three peripheral minor classes below;
			// anything else falls into the last branch.
			final int minorClass = (c.getDeviceClass() & 0x05c0);

			if (minorClass == BluetoothClass.Device.PERIPHERAL_KEYBOARD) {
				// If the UUID scan returns null, reading iconRes throws and loadBondedDevices
				// skips this device.
				result=buildEntryFromUuids(dev);
				// iconRes 0 means no profile icon was chosen, so the class-based icon and
				// description are used.
				if (result.iconRes==0){
					result.description = "KEYBOARD";
					result.iconRes=R.drawable.btico_kbd;
				}
			}
			else if (minorClass == BluetoothClass.Device.PERIPHERAL_POINTING){
				result=buildEntryFromUuids(dev);
				if (result.iconRes==0){
					result.description = "MOUSE";
					result.iconRes=R.drawable.btico_mouse;
				}
			}

			else if (minorClass == BluetoothClass.Device.PERIPHERAL_KEYBOARD_POINTING){
				result=buildEntryFromUuids(dev);
				if (result.iconRes==0){
					result.description = "KEYBOARD + MOUSE";
					result.iconRes=R.drawable.btico_kbd;
				}
			}
			else
			{	
				result=buildEntryFromUuids(dev);
				if (result.iconRes==0){
					result.description = "PERIPHERAL";
					result.iconRes=R.drawable.btico_audio;
				}
			}
			break;
		case BluetoothClass.Device.Major.HEALTH:
			result.description = "HEALTH";
			result.iconRes=R.drawable.btico_health;
			break;

		case BluetoothClass.Device.Major.IMAGING:
			result.description = "IMAGING";
			break;

		case BluetoothClass.Device.Major.TOY:
			result.description = "TOY";
			break;

		case BluetoothClass.Device.Major.WEARABLE:
			result.description = "WEARABLE";
			result.iconRes=R.drawable.btico_watch;
			break;

		case BluetoothClass.Device.Major.MISC:
			result.description = "MISC";
			break;

		case BluetoothClass.Device.Major.UNCATEGORIZED:
			result.description = "UNCATEGORIZED";
			break;

		default:
			result.description = "unknown!";
			break;
		}

		return result;
	}



	/**
	 * Same ranking as the audio branch of buildDeviceEntry, but ids above 14 and id 2 are skipped,
	 * and one failing UUID discards the whole result by returning null.
	 */
	private BtDeviceInfo buildEntryFromUuids(BluetoothDevice dev) {
		int mainMin=100;
		int id;
		BtDeviceInfo result = new BtDeviceInfo();
		final ParcelUuid[] uuids = dev.getUuids();
		if (uuids != null) {
			for (final ParcelUuid uuid : uuids)
				try {
					if (uuid.getUuid() != null) {
						id = BluetoothUuids.getProfileId(ParcelUuid.fromString(uuid.getUuid().toString()));
						if ((id > 14) | (id == 2))continue;
						boolean isHandsfree = (id == 1);
						if(isHandsfree & (id<mainMin)){
							result.iconRes=R.drawable.btico_handsfree;
							mainMin=id;
						}

						if (((id== 10) & (id<mainMin))){
							result.iconRes=R.drawable.btico_headset;
							mainMin=14;
						}
						boolean isAudioSrc = (id== 13);
						if((isAudioSrc) & (id<mainMin)){
							result.iconRes=R.drawable.btico_media;
							mainMin=9;
						}

						String nameProfile = BluetoothProfileNames.profileName(id);
						if( nameProfile!=null){
							if (result.description == null) result.description = nameProfile;
							else result.description += "\n" + nameProfile;
						}

					}
				}catch(Exception e){							
					return null;

				}

		}
		return result;
	} 
  
	/**
	 * Returns null when nothing is bonded or the outer step throws; getDefaultAdapter returns null
	 * on devices without Bluetooth, and the resulting exception reaches refreshDevices.
	 */
	public BtDeviceInfo[] loadBondedDevices(String btType) { 
		BluetoothDevice dev = null;
		BtDeviceInfo[] r=null;
		final Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

		if (pairedDevices.size() <= 0)return null;
		final int c = pairedDevices.size();
		try{
			r = new BtDeviceInfo[c];
			// k counts only entries that were built. If building one throws, it is skipped without
			// advancing k, and r is cut to the k built entries.
			int k=0;
			Iterator<BluetoothDevice> it = pairedDevices.iterator();
			while (it.hasNext())
			{
				dev = it.next();
				try{	
					boolean isHF = false;
					r[k] = buildDeviceEntry(dev);
					r[k].index = k;
					r[k].name = dev.getName();
					r[k].bondState = String.valueOf(dev.getBondState());
					r[k].address = dev.getAddress();
					// The device is fetched again by its address before its profiles are checked.
					dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(r[k].address);
					// Flags end up as 1 for only ids 10 or 13, 3 for only id 1, and 2 when both
					// are present, because the second check overwrites 1 and the third is skipped
					// once isHF is set.
					if (supportsProfile(0, dev)) {
						r[k].profileFlags = 1;
						isHF = true;
					}
					if (supportsProfile(1, dev)) {
						r[k].profileFlags = 2;
					}

					if (supportsProfile(1,
							dev) & !isHF){
						r[k].profileFlags = 3;
					}
					k++;
				}catch(Exception e){continue;}
			}
			// Cuts the array to the k entries actually built.
			r = Arrays.copyOf(r, k);
		}catch (Exception e){return null;}
		return r;
	}

	/**
	 * Returns 0 even when no devices were found; 1 only when listing throws, with devices left
	 * null.
	 */
	public int refreshDevices(String btType){
		try{	
			devices = null;			
			devices = loadBondedDevices(btType);
		} 
		catch (Exception e) {
			return 1;
		}
		return 0;
	} 


	@Override
	public void onClick(View v)	{
		final int id = v.getId();

		switch (id) {
		case R.id.connectButton:
			lastMessage = ""; 
			atOutputText.setText(""); 
			loadPreferences(getActivity());
			lowBattery = false;
			reconnectPending = false;
			// Copies the ring setting into MainActivity.flagEnabled before the service starts.
			if (ringEnabled == 1){
				MainActivity.flagEnabled = true;
			}else  
				MainActivity.flagEnabled = false;
			if ( BT_receiver.headsetAddress.equals(""))
				 BT_receiver.headsetAddress = "340000";

			SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			// Clears the stored level so the widget shows no reading until the new one arrives;
			// apply writes asynchronously.
			settings.putInt("levelBT", -1);
			settings.apply();
			try {
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( BT_receiver.headsetAddress);
				Intent intent = null;
				// Stops any running instance so the new start with "device.new" set begins a fresh
				// reading.
				stopBatteryService(getActivity());
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					intent = new Intent(getActivity(), BatteryBTService.class).putExtra("device.extra", device).putExtra("device.new", true);
				else
					intent	= new Intent(getActivity(), BatteryBTService.class) .putExtra("device.extra", device).putExtra("device.new", true);		
				// From Android O a background-capable start needs startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
					getActivity().startForegroundService(intent);
				else
					getActivity().startService(intent);
			}
			catch (Exception e) {
				// No service was started, so the screen stays as it was.
				return;
			}

			// Switches the view to its progress state; later progress broadcasts advance it or, on
			// -1, restore the button.
			final Button btnConnect = rootView.findViewById(R.id.connectButton);
			btnConnect.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			percentText.setText( "0%");
			statusText.setText( "Connecting...");
		break;
		}
	}


	public void stopBatteryService(Context context) {
		Intent intentBt = new Intent(context, BatteryBTService.class);
		context.stopService(intentBt);
	}

	/**
	 * commit finishes before the widget update, so the widget reads the new level.
	 */
	protected void saveBatteryLevel(Context context, int level) {
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
		settings.putInt("levelBT", level);
		settings.commit();
		InfoWidgetBat.updateWidget(context);
	}


	/**
	 * Only stores the values; BT_receiver fields change at the next loadPreferences.
	 */
	protected void saveHeadsetPrefs(Context c, String name, String address) {
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(c).edit();
		settings.putString("btHeadName", name);
		settings.putString("btHeadAddress", address);
		settings.apply();
	}



}
