/*
 * Is the app's single activity. onCreate sets up a two-page pager, picks the first page from the
 * launching intent and asks for Bluetooth permissions. The static fields let other classes see
 * whether the activity is in front, read the ring setting, and resolve theme colours through the
 * running instance.
 */
package mag.com.test.headset;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import headset.battery.ui.BatteryAlertFragment;
import headset.battery.ui.HeadsetBatteryFragment;
import mag.com.test.headset.ui.CustomPager;

/**
 * Hosts the battery screen (page 0) and the history screen (page 1). The widgets open it with
 * "keystart": 0 for the settings action, 2 and 3 for the small and large widget's timer action.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isActive;
	public static boolean flagReserved;
	/** The ring setting, read by the measurement. */
	public static boolean flagEnabled;
	/**
	 * The instance whose theme resolveThemeAttr uses; null when none has been created.
	 */
	private static MainActivity running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		setContentView(R.layout.activity_main);
		CustomPager pager = findViewById(R.id.pager);
		// Only the page on screen is resumed, and the other page stays started.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new HeadsetBatteryFragment() : new BatteryAlertFragment();
			}
		});
		int keystart = getIntent().getIntExtra("keystart", 0);
		// For example, keystart 3 opens page 1, the history screen, while a missing extra gives 0
		// and page 0.
		pager.setCurrentItem(keystart == 2 || keystart == 3 ? 1 : 0);

		// BLUETOOTH_CONNECT is asked for from API level S, and POST_NOTIFICATIONS joins it from
		// TIRAMISU; the request code 1 is not checked when the answer comes back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this,
				Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? new String[] { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS }
					: new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The battery screen lists the paired headsets when it is created, which needs
		// BLUETOOTH_CONNECT (permissions[0]).
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			recreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A later instance may already have taken running, and an older one being destroyed must
		// not clear it.
		if (running == this)
			running = null;
		super.onDestroy();
	}

	/** The colour that the running activity's theme gives attr. */
	public static int resolveThemeAttr(int attr) {
		TypedValue value = new TypedValue();
		// Needs an activity to have been created, since running is otherwise null.
		running.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}
