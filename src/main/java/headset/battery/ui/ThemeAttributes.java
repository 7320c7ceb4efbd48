/*
 * Constant attribute arrays for reading custom view attributes from layouts.
 */
package headset.battery.ui;

import mag.com.test.headset.R;

public final class ThemeAttributes {
    /** DrawGrafViewx's attributes: the number of points, as text. */
    public static final int[] graphAttrs = { R.attr.nParam };
}
