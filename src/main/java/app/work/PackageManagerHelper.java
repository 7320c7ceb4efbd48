package app.work;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Logger;

public abstract class PackageManagerHelper {

	private static final String tag = Logger.tagWithPrefix("PackageManagerHelper");

	public static void setComponentEnabled(Context context, Class cls, boolean enabled) {
		try {
			// States 1 and 2 are PackageManager's enabled and disabled; flag 1 is DONT_KILL_APP,
			// so the process is not killed by the change.
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()), enabled ? 1 : 2, 1);
			StringBuilder sb = new StringBuilder();
			sb.append(cls.getName());
			sb.append(" ");
			sb.append(enabled ? "enabled" : "disabled");
			Logger.get().debug(tag, sb.toString());
		} catch (Exception e) {
			Logger logger = Logger.get();
			String tag = PackageManagerHelper.tag;
			StringBuilder sb2 = new StringBuilder();
			sb2.append(cls.getName());
			sb2.append(" could not be ");
			sb2.append(enabled ? "enabled" : "disabled");
			logger.error(tag, sb2.toString(), e);
		}
	}
}
