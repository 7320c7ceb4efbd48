/*
 * Drives the battery history screen with three stored measurement slots and checks its graph and
 * its measuring switch. Setup writes the slots into default SharedPreferences before launching.
 * curvePixels renders the graph view into a bitmap and counts pixels of the curve colour, and
 * answer idles the main looper around a click on the latest alert dialog. Native graphics mode is
 * needed so that drawing really produces pixels to count.
 */
package headset.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import mag.com.test.headset.AppTestSupport;
import mag.com.test.headset.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import recorder.BatteryRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryAlertFragmentTest {
    private final Application app = AppTestSupport.app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private Activity activity;

    @Before
    public void openHistoryWithThreeSlots() throws Exception {
        // For i = 0, 1, 2 paramL holds 100, 150, 200 and paramT holds 0, 10, 20, all counted by
        // nParamCount.
        SharedPreferences.Editor editor = prefs.edit().putInt("nParamCount", 3);
        for (int i = 0; i < 3; i++) {
            editor.putInt("paramL" + i, 100 + 50 * i).putInt("paramT" + i, 10 * i)
                    .putString("paramStime" + i, "10:0" + i + ":00").putString("paramSDate" + i, "15.Dec");
        }
        // commit is synchronous, so the slots are stored before the activity reads them.
        editor.commit();
        activity = AppTestSupport.launch(app, new Intent().putExtra("keystart", 3)).get();
    }

    private int curvePixels() {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.draw_view).draw(new Canvas(bitmap));
        // Only exact matches of colorGrafTime2 are counted; the tests use the total only as zero
        // or above zero.
        int curve = activity.getColor(R.color.colorGrafTime2), count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == curve) count++;
        return count;
    }

    private void answer(int button) {
        // The first idle lets the dialog appear, and the second runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawsTheSlotsAndOkStartsTimedMeasuring() throws Exception {
        assertTrue(curvePixels() > 0);
        ((Switch) activity.findViewById(R.id.swCh)).setChecked(true);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("switch_ch", false));
        // Confirming stores time-up index 2, the one labelled 10 min. as the text below shows,
        // clears the slot count and schedules the recorder's work.
        assertEquals(2, prefs.getInt("batt_time_up", 0));
        assertEquals(0, prefs.getInt("nParamCount", -1));
        assertNotNull(WorkManager.getInstance(app).getWorkInfoById(BatteryRecorder.workRequestId).get());
        assertEquals("10 min. between measurements",
                ((TextView) activity.findViewById(R.id.my_txt_per_time)).getText().toString());
        ((Switch) activity.findViewById(R.id.swCh)).setChecked(false);
        // Turning the switch off resets the time-up index to 0 straight away.
        assertEquals(0, prefs.getInt("batt_time_up", -1));
    }

    @Test
    public void cancelOrBackLeavesTheSwitchOffAndDeleteClearsTheSlots() {
        Switch swCh = activity.findViewById(R.id.swCh);
        swCh.setChecked(true);
        // Declining turns the switch back off and leaves switch_ch and the three slots untouched.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(swCh.isChecked());
        assertFalse(prefs.getBoolean("switch_ch", true));
        assertEquals(3, prefs.getInt("nParamCount", 0));
        swCh.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // cancel stands for dismissing the dialog with back, which must also turn the switch back
        // off.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swCh.isChecked());

        activity.findViewById(R.id.btnDel).performClick();
        // Confirming the delete dialog empties the slots, so the graph then draws no curve pixels.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, prefs.getInt("nParamCount", -1));
        assertEquals(0, curvePixels());
    }
}
