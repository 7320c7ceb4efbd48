/*
 * A ViewPager whose refreshLayout asks for a new measure and layout pass; the view passed to it is
 * not used.
 */
package mag.com.test.headset.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomPager extends ViewPager {

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshLayout(View mContent) {
        // force measure of viewPager
        requestLayout();
    }
}
