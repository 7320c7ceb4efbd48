/*
 * Turns an app component on or off through the PackageManager and logs the outcome.
 */
package app.work;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

public abstract class PackageManagerHelper {

	private static final String tag = Logger.tagWithPrefix("PackageManagerHelper");

	public static void setComponentEnabled(Context context, Class cls, boolean enabled) {
		// Any exception from the lookup or the setting call is caught and logged as an error
		// rather than rethrown, so the caller gets no signal that the change failed.
		try {
			// DONT_KILL_APP keeps the process from being killed by the change.
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()),
					enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			// This debug line is written only after the setting call returns normally.
			Logger.get().debug(tag, cls.getName() + " " + (enabled ? "enabled" : "disabled"));
		} catch (Exception e) {
			Logger.get().error(tag, cls.getName() + " could not be " + (enabled ? "enabled" : "disabled"), e);
		}
	}
}
