package mag.com.test.headset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mag.com.test.headset.ui.CustomPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

/**
 * The start run (see README): the app as the launcher starts it, with a paired headset stand-in at
 * 70%, measured once; screenshots of both pages and both widgets go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A relative path, so it resolves against the working directory of the test run; start()
     * creates it before the first save.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        Application app = AppTestSupport.app();
        ShadowHeadsetDevice.pair("00:11:22:33:44:55", "Stand-in headset", new HeadsetStandIn(70));
        // commit() writes synchronously, so the stored name and address are in place before the
        // activity is launched.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("btHeadName", "Stand-in headset")
                .putString("btHeadAddress", "00:11:22:33:44:55").commit();
        MainActivity activity = AppTestSupport.launch(app, new Intent()).get();
        activity.findViewById(R.id.connectButton).performClick();
        // Robolectric only records startService calls without running the service, so the started
        // services are run here for the measurement to take place.
        AppTestSupport.runStartedServices(app);
        TextView level = activity.findViewById(R.id.t_status);
        AppTestSupport.waitFor(() -> "70%".contentEquals(level.getText()));
        screens.mkdirs();
        save(activity.getWindow().getDecorView(), "battery.png");
        ((CustomPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling after switching to page 1 lets the pager settle on the history page before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "history.png");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The view returned for a freshly created widget has never been laid out, so save measures
        // it first.
        save(widgets.getViewFor(widgets.createWidget(InfoWidgetBat.class, R.layout.widget_tik)), "widget.png");
        save(widgets.getViewFor(widgets.createWidget(InfoWidgetBatsmall.class, R.layout.widget_tik_small)), "widget_small.png");
    }

    /**
     * Draws view into an ARGB bitmap of its own size and writes it as a PNG. A view with width 0
     * would make createBitmap fail, so such a view is first measured at exactly 320 px wide with
     * unlimited height and laid out at its measured size. For example, a widget view becomes 320
     * px wide and as tall as its content asks.
     */
    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
