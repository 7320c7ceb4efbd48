/*
 * Draws a home-screen widget with a Bluetooth headset's name, a clock and the headset's battery
 * level, and starts a battery read when its refresh button is tapped. The state sits in static
 * fields. loadSettings fills them from the default SharedPreferences, and updateWidget rebuilds
 * the whole view from them and also redraws InfoWidgetBatsmall. A tap arrives in onReceive as
 * ACTION_WIDGET_BATTERY. It registers the inner receiver for "mag.com.battery.Level" broadcasts,
 * marks a read as running, and one second later starts BatteryBTService with the device at the
 * stored address. That receiver shows read progress through partial updates and ends with a full
 * redraw.
 */
package mag.com.test.headset;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import mag.com.test.headset.batt.service.BatteryBTService;

public class InfoWidgetBat extends AppWidgetProvider {
	/**
	 * onReceive matches these actions, but updateWidget attaches only ACTION_WIDGET_BATTERY to a
	 * button.
	 */
	private static String ACTION_WIDGET_SETTINGS = "ActionReceiverSetting";
	private static String ACTION_WIDGET_ACTION_TIMER = "ActionReceiverTimer";
	private static String ACTION_WIDGET_BATTERY = "ActionReceiverBarety";
	
	private static String btHeadName;
	protected static String btHeadAdress;
	private static boolean mBTPhoneConnected;
	/**
	 * The values 110 and -1 both mean no reading, and the widget then shows "??" with an empty
	 * bar.
	 */
	protected static int levelBt;
	public static boolean btHeadConnect;
	/**
	 * A refresh tap sets this to 120, so the next updateWidget hides the refresh button once and
	 * resets it to 0.
	 */
	protected static int hideCounter;
	protected int progress;
	public static boolean needUpdate;
	public static boolean updateWidget;
	/**
	 * This is false while a read started from the widget is running, and onReceive drops refresh
	 * taps until the receiver sets it true again.
	 */
	public static boolean isRunnedT = true;	
	public static boolean receiverReady;

	/**
	 * Handles the level broadcasts. The int extra "btMessage" picks the branch, and a missing
	 * extra reads as 0, which matches neither branch.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_tik);

			views.setTextViewText(R.id.txtHeadName, btHeadName);
			int btMess = intent.getIntExtra("btMessage", 0);
			if (btMess == 7576) {
				levelBt = intent.getIntExtra("level", 0);
				// The plain & evaluates both sides but gives the same result as &&. For example,
				// 85 shows "85%" with the bar at 85, and 110 shows "??".
				boolean hasLevel = (levelBt != 110) & (levelBt != -1);

				try {
					if (hasLevel) {
						views.setViewVisibility(R.id.btnWidgetBattaryRefresh,
								View.VISIBLE);
						views.setViewVisibility(R.id.progressBarVolume2,
								View.GONE);
						views.setTextViewText(R.id.txtWidgetBattaryLevel, String
								.valueOf(levelBt) + "%");

						views.setProgressBar(R.id.progressBarWidgBattary, 100,
								levelBt, false);
						
						

					} else {
						views.setViewVisibility(R.id.btnWidgetBattaryRefresh,
								View.VISIBLE);
						views.setViewVisibility(R.id.progressBarVolume2,
								View.GONE);
						views.setTextViewText(R.id.txtWidgetBattaryLevel, "??");

						views.setProgressBar(R.id.progressBarWidgBattary, 100,
								0, false);

					}
				} catch (Exception ex) {
					Log.d("BatteryWidget",
							"onReceive LEVEL_BATTERY = " + ex.getMessage());
					ex.printStackTrace();
				}

				
				// Clears the "startwidget" flag that the refresh tap set to true.
				saveStartWidget(context, false);
				// The read counts as finished only while MainActivity.isActive is false. Only then
				// is isRunnedT restored, and updateWidget is flagged if a read was running.
				if (MainActivity.isActive != true) {
					if(isRunnedT == false) updateWidget = true;					
					isRunnedT = true;
				}
				// The views built above are not sent in this branch. The redraw comes from
				// updateWidget, which reloads levelBt from the "levelBT" preference first.
				updateWidget(context);
			}

			if (btMess == 7577) {
				progress = intent.getIntExtra("progress", 0);

				try {
					// A progress of -1 ends the read as failed. Storing 110 makes every later
					// redraw show "??".
					if (progress == -1) {

						views.setViewVisibility(R.id.btnWidgetBattaryRefresh,
								View.VISIBLE);
						views.setViewVisibility(R.id.progressBarVolume2,
								View.GONE);						
						views.setTextViewText(R.id.txtWidgetBattaryLevel, "??");
						views.setProgressBar(R.id.progressBarWidgBattary, 100,
								0, false);

						if (MainActivity.isActive != true) {
							if(isRunnedT == false) updateWidget = true; isRunnedT = true;
						}
						saveLevel(context, 110);
						saveStartWidget(context, false);
						updateWidget(context);
					} else {
						// Any other progress hides the refresh button and shows progressBarVolume2
						// filled to progress out of 100. For example, 40 fills it to 40%.
						views.setViewVisibility(R.id.btnWidgetBattaryRefresh,
								View.GONE);
						views.setViewVisibility(R.id.progressBarVolume2,
								View.VISIBLE);						
						
						views.setTextViewText(R.id.txtWidgetBattaryLevel, "??");
						
						views.setProgressBar(R.id.progressBarVolume2, 100,progress,false);
						
						views.setProgressBar(R.id.progressBarWidgBattary, 100,
								0, false);

					}
				} catch (Exception ex) {
					Log.d("BatteryWidget",
							"onReceive PROCESS_BATTERY = " + ex.getMessage());
					ex.printStackTrace();
				}

				// This runs for both progress cases. After -1 it lands on top of the full redraw
				// that updateWidget just made.
				ComponentName cn = new ComponentName(context,
						InfoWidgetBat.class);
				AppWidgetManager wm = AppWidgetManager.getInstance(context);
				wm.partiallyUpdateAppWidget(wm.getAppWidgetIds(cn), views);

			}

		}
	};
	
	/**
	 * Fills the shared statics. A missing "levelBT" reads as 110, so an unread level shows as
	 * "??".
	 */
	private static void loadSettings(Context context) {
		SharedPreferences sPref = PreferenceManager
				.getDefaultSharedPreferences(context);

		btHeadName = sPref.getString("btHeadName",
				"...");
		btHeadAdress = sPref.getString("btHeadAddress",
				"00:11:67:12:08:3B");
		levelBt = sPref.getInt("levelBT", 110);

		btHeadConnect = sPref.getBoolean("connectHeadset", false);
		mBTPhoneConnected = sPref.getBoolean("connectPhone", false);
	}
		

	// label for the stored "batt_time_up" setting
	public static String getTimeUpLabel(Context context) {
		SharedPreferences sPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String timeOff = "";
		// Stored values outside 0 to 5 fall through the switch and return an empty string.
		switch (sPref.getInt("batt_time_up", 0)) {
		case 0:
			timeOff = "OFF";
			break;
		case 1:
			timeOff = "3 min.";
			break;
		case 2:
			timeOff = "10 min.";
			break;
		case 3:
			timeOff = "20 min.";
			break;
		case 4:
			timeOff = "30 min.";
			break;
		case 5:
			timeOff = "60 min.";
			break;
		}
		return timeOff;
	}

	/**
	 * Redraws the small widget first, then reloads settings, because the statics may have changed
	 * since the last load. It then pushes one RemoteViews to every instance of this provider.
	 */
	public static void updateWidget(Context context) {
		try {
			// mini widget
			InfoWidgetBatsmall.updateWidget(context);
			loadSettings(context);
			ComponentName cn = new ComponentName(context, InfoWidgetBat.class);
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			int[] ids = wm.getAppWidgetIds(cn);
			int i;
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_tik);

			updateViews.setTextViewText(R.id.txtHeadName, btHeadName);
			
			 // The clock shows the time of this redraw in 24-hour form, for example 14:05:09.
			 Calendar c = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	        String strDate = sdf.format(c.getTime());
	        
	        updateViews.setTextViewText(R.id.txtClock, strDate);

			getTimeUpLabel(context);

			// A nonzero hideCounter skips the level text and bar on this pass and hides the
			// refresh button.
			if (hideCounter == 0) {
				boolean hasLevel = (levelBt != 110) & (levelBt != -1);

				if (hasLevel) {
					updateViews
							.setViewVisibility(R.id.btnWidgetBattaryRefresh,
									View.VISIBLE);
					updateViews.setViewVisibility(
							R.id.progressBarVolume2, View.GONE);
					updateViews.setTextViewText(R.id.txtWidgetBattaryLevel,
							String.valueOf(levelBt) + "%");

					updateViews.setProgressBar(R.id.progressBarWidgBattary,
							100, levelBt, false);
				} else {
					updateViews
							.setViewVisibility(R.id.btnWidgetBattaryRefresh,
									View.VISIBLE);
					updateViews.setViewVisibility(
							R.id.progressBarVolume2, View.GONE);
					updateViews
							.setTextViewText(R.id.txtWidgetBattaryLevel, "??");

					updateViews.setProgressBar(R.id.progressBarWidgBattary,
							100, 0, false);
				}
			} else {
				hideCounter = 0;
				updateViews.setViewVisibility(R.id.btnWidgetBattaryRefresh,
						View.GONE);
			}

			try {
				needUpdate = false;
				// Each instance gets these views before the click handler is attached. The call at
				// the end sends them again with the handler.
				for (i = 0; i < ids.length; i++) {
					try {
						wm.updateAppWidget(ids[i], updateViews);
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			} catch (Exception e) {
			}

			
			// refresh button: asks the service for a new battery level
			Intent batteryIntent = new Intent(context, InfoWidgetBat.class);
			batteryIntent.setAction(ACTION_WIDGET_BATTERY);

			// Request code 0 and a fixed action give the same PendingIntent on every redraw.
			PendingIntent launchBattery = PendingIntent.getBroadcast(context, 0,
					batteryIntent,
					PendingIntent.FLAG_MUTABLE);
			updateViews.setOnClickPendingIntent(R.id.btnWidgetBattaryRefresh,
					launchBattery);
			
			wm.updateAppWidget(ids, updateViews);
			
			

		} catch (Exception e) {
			e.printStackTrace();
		}
			
		System.gc();
				
		// Clears the flag that the receiver sets when a read ends.
		if(updateWidget == true)
			updateWidget = false;
		
	}

	/**
	 * commit writes synchronously, so the loadSettings inside the updateWidget that follows
	 * already sees the new level.
	 */
	protected void saveLevel(Context context, int levels) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor ed = sp.edit();

		ed.putInt("levelBT", levels);
		ed.commit();

	}

    /**
     * Stores whether a read started from the widget is pending. It is set to true on a refresh tap
     * and to false when a level or a failed progress arrives.
     */
    protected void saveStartWidget(Context context, boolean starter)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        SharedPreferences.Editor ed = sp.edit();
        
        ed.putBoolean("startwidget", starter);
        ed.commit();
    }

	public void registerLevelReceiver(Context context) {
		try {
			if (myReceiver != null) {
				context.getApplicationContext().unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		} catch (IllegalArgumentException ex) {

			ex.printStackTrace();

		}

		IntentFilter myFilter = new IntentFilter("mag.com.battery.Level");

		// On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){			
			context.getApplicationContext().registerReceiver(myReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else{			
			context.getApplicationContext().registerReceiver(myReceiver,
					myFilter);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			if (myReceiver != null) {
				context.getApplicationContext().unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		} catch (IllegalArgumentException ex) {

			ex.printStackTrace();

		}
		super.onDeleted(context, appWidgetIds);
	
	}
	
	
	@Override
	public void onDisabled(Context context) {
		try {
			if (myReceiver != null) {
				context.getApplicationContext().unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		} catch (IllegalArgumentException ex) {

			ex.printStackTrace();

		}
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		try {
			if (myReceiver != null) {
				context.getApplicationContext().unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		} catch (IllegalArgumentException ex) {

			ex.printStackTrace();
		}
		try {
			IntentFilter myFilter = new IntentFilter("mag.com.battery.Level");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){			
				context.getApplicationContext().registerReceiver(myReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
			}
			else{			
				context.getApplicationContext().registerReceiver(myReceiver,
						myFilter);
			}

		} catch (IllegalArgumentException ex) {

			ex.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ACTION_WIDGET_ACTION_TIMER.equals(intent.getAction())) {

			// Start Activity
			Intent newIntent = new Intent();
			newIntent.setClass(context, MainActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// MainActivity gets "keystart" 3 from here and 0 from the settings action.
			newIntent.putExtra("keystart", 3);
			context.startActivity(newIntent);
			updateWidget(context);

		}

		if (ACTION_WIDGET_SETTINGS.equals(intent.getAction())) {

			// Start Activity
			Intent newIntent2 = new Intent();
			newIntent2.setClass(context, MainActivity.class);
			newIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent2.putExtra("keystart", 0);
			context.startActivity(newIntent2);
			updateWidget(context);
		}
		if (ACTION_WIDGET_BATTERY.equals(intent.getAction())) {
			
			// Ignores taps while a read is still running.
			if(isRunnedT == false) return;
			

			try {
				if (myReceiver != null) {
					context.getApplicationContext().unregisterReceiver(
							myReceiver);
					myReceiver = null;
				}
			} catch (IllegalArgumentException ex) {

				ex.printStackTrace();

			}

			IntentFilter myFilter = new IntentFilter("mag.com.battery.Level");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){			
				context.getApplicationContext().registerReceiver(myReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
			}
			else{			
				context.getApplicationContext().registerReceiver(myReceiver,
					myFilter);
			}
			
			// These steps mark the read as running before the service starts, so a second tap
			// inside that window is dropped.
			isRunnedT = false;
			saveStartWidget(context, true);			
			MainActivity.flagReserved = false;
			MainActivity.flagEnabled = false;
			
            loadSettings(context);                    	
        	// The nonzero value makes the updateWidget at the end of this branch hide the refresh
        	// button.
        	hideCounter = 120;
        	
        	try{
        	  
        	   // A device without Bluetooth gives a null adapter, and an invalid address makes
        	   // getRemoteDevice throw. The catch below logs either case, so no service starts but
        	   // the widget still redraws.
        	   final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();          	  
      		   final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(btHeadAdress);    
      		   
			   
    			Timer timer = new Timer();
    			TimerTask task = new TimerTask() {

    				@Override
    				public void run() {
    					timer.cancel();
    					Intent serviceIntent = new Intent();
    					// From API 26 the service is started as a foreground service. Both paths
    					// pass the device and "device.new" true.
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    						ComponentName serviceComponentName = new ComponentName(context.getPackageName(), BatteryBTService.class.getName());
    						serviceIntent.putExtra("device.extra", device);
    						serviceIntent.putExtra("device.new", true);
    						context.startForegroundService(serviceIntent.setComponent(serviceComponentName));
    					} else {
    						context.startService(new Intent(context,BatteryBTService.class).putExtra("device.extra", device)
    								.putExtra("device.new", true));
    					}
    				}
    			};
    			// This is a one-shot Timer that starts the service 1000 ms after the tap, on the
    			// timer's own thread, which the task's cancel then ends.
    			timer.schedule(task, 1000);
                    		   
        	}
        	catch(Exception exx)
        	{   	
        		Log.d("BatteryWidget","onReceive ACTION_WIDGET_BATTERY = "
						+ exx.getMessage());
        		
        	}                   
        	
			updateWidget(context);

		}

		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Loads the settings, then redraws every instance, including those of the small widget.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		loadSettings(context);		
		
		updateWidget(context);
		
	}
	
}
