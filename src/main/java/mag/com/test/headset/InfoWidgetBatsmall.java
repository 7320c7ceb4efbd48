/*
 * Draws a smaller widget that shows only the headset battery level, using the same preference keys
 * as InfoWidgetBat. InfoWidgetBat.updateWidget calls this class's updateWidget, and this class
 * sends its refresh taps to InfoWidgetBat.onReceive. The read, the service start and the
 * read-state flags therefore run through the large widget's code. Its own receiver, registered in
 * onEnabled, repeats the large widget's progress and level handling with the widget_tik_small
 * layout. A tap on the battery bar opens MainActivity.
 */
package mag.com.test.headset;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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

public class InfoWidgetBatsmall extends AppWidgetProvider {
	private static String ACTION_WIDGET_SETTINGS = "ActionReceiverSetting";
	private static String ACTION_WIDGET_ACTION_TIMER = "ActionReceiverTimer";
	private static String ACTION_WIDGET_BATTERY = "ActionReceiverBarety";
	
	private static String btHeadName;
	protected static String btHeadAdress;

	protected static int levelBt;
	public static boolean btHeadConnect;
	protected static int hideCounter;
	protected int progress;
	public static boolean needUpdate;
	public static boolean updateWidget;
	public static boolean isRunnedT = true;	

	
	
	/**
	 * Only receives broadcasts after onEnabled registers it. The "btMessage" values 7576 and 7577
	 * select level or progress handling, as in the large widget.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(),
					R.layout.widget_tik_small);

			views.setTextViewText(R.id.txtHeadName, btHeadName);
			int btMess = intent.getIntExtra("btMessage", 0);
			if (btMess == 7576) {
				levelBt = intent.getIntExtra("level", 0);
				// Both 110 and -1 show "??". For example, a level of 62 shows "62%" with the bar
				// at 62.
				boolean hasLevel = (levelBt != -1) & (levelBt != 110);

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

				// apply writes asynchronously, unlike the commit used by InfoWidgetBat.
				saveStartWidget(context, false);
				
				// The read counts as finished only while MainActivity.isActive is false, and only
				// then is this class's isRunnedT restored.
				if (MainActivity.isActive != true) {
					if(isRunnedT == false) updateWidget = true;					
					isRunnedT = true;
				}
				
				updateWidget(context.getApplicationContext());
			}

			if (btMess == 7577) {
				progress = intent.getIntExtra("progress", 0);

				try {
					// On -1 no level is stored here. The redraw uses whatever "levelBT" already
					// holds.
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
						saveStartWidget(context, false);
						updateWidget(context.getApplicationContext());
					} else {
						
						// While a read runs, the refresh button is hidden and progressBarVolume2
						// shows progress out of 100.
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

				ComponentName cn = new ComponentName(context,
						InfoWidgetBatsmall.class);
				// A partial update merges these views into every instance's last full update, so
				// the click handlers that updateWidget set stay.
				AppWidgetManager wm = AppWidgetManager.getInstance(context);
				wm.partiallyUpdateAppWidget(wm.getAppWidgetIds(cn), views);

			}

		}
	};
	
	/**
	 * Reads the same keys as InfoWidgetBat, except "connectPhone".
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
		
	}
		
	
	/**
	 * Has no clock or headset name. It sets only the level text, the bar and the two click
	 * handlers, then pushes them to every instance.
	 */
	public static void updateWidget(Context context) {
		try {
			loadSettings(context);
			ComponentName cn = new ComponentName(context, InfoWidgetBatsmall.class);
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			int[] ids = wm.getAppWidgetIds(cn);
			int i;
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_tik_small);


			// This hideCounter is this class's own static, separate from InfoWidgetBat's. A
			// nonzero value leaves the level unset for one redraw and is reset to 0.
			if (hideCounter == 0) {
				boolean hasLevel = (levelBt != 110) & (levelBt != -1);

				if (hasLevel) {					
					updateViews.setTextViewText(R.id.txtWidgetBattaryLevel,
							String.valueOf(levelBt) + "%");
				
					updateViews.setProgressBar(R.id.progressBarWidgBattary,
							100, levelBt, false);
				} else {					
					updateViews
							.setTextViewText(R.id.txtWidgetBattaryLevel, "??");				
					updateViews.setProgressBar(R.id.progressBarWidgBattary,
							100, 0, false);
				}
			} else {
				hideCounter = 0;			
			}

			try {
				needUpdate = false;
				// Instances first get the views without click handlers. The call at the end sends
				// them again with both handlers.
				for (i = 0; i < ids.length; i++) {
					try {
						wm.updateAppWidget(ids[i], updateViews);
					} catch (Exception e) {
						e.printStackTrace();
					
					}					
				}
			} catch (Exception e) {
			}

	
			
			// refresh button
			Intent batteryIntent = new Intent(context, InfoWidgetBatsmall.class);
			batteryIntent.setAction(ACTION_WIDGET_BATTERY);

			// Both PendingIntents use request code 0, but their actions differ, so they stay
			// separate intents.
			PendingIntent launchBattery = PendingIntent.getBroadcast(context, 0,
					batteryIntent,
					PendingIntent.FLAG_MUTABLE);
			updateViews.setOnClickPendingIntent(R.id.btnWidgetBattaryRefresh,
					launchBattery);
			
			// Для кнопки виджета -- настройки

			Intent activityIntent = new Intent(context, InfoWidgetBatsmall.class);
			activityIntent.setAction(ACTION_WIDGET_SETTINGS);

			PendingIntent launchActivity = PendingIntent.getBroadcast(context,
					0, activityIntent,
					PendingIntent.FLAG_MUTABLE);
			// A tap on the battery bar sends ACTION_WIDGET_SETTINGS, which opens MainActivity with
			// "keystart" 0.
			updateViews.setOnClickPendingIntent(R.id.progressBarWidgBattary,
					launchActivity);
			
			wm.updateAppWidget(ids, updateViews);		
		

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	

    protected void saveStartWidget(Context context, boolean starter)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        SharedPreferences.Editor ed = sp.edit();
        
        ed.putBoolean("startwidget", starter);
        ed.apply();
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
			// The timer action opens MainActivity with "keystart" 2, where the large widget uses
			// 3.
			newIntent.putExtra("keystart", 2);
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
		// A refresh runs as the large widget's does, which redraws this one too.
		if (ACTION_WIDGET_BATTERY.equals(intent.getAction()))
			new InfoWidgetBat().onReceive(context, intent);
		
		// Lets the base class dispatch the standard widget broadcasts, such as the ones that lead
		// to onUpdate.
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Fills the statics, then redraws every instance of this provider.
		loadSettings(context);		
		
		updateWidget(context);
		
	}
	
}
