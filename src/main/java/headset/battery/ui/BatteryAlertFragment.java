/*
 * Drives a screen with a drawing view, a switch that turns timed recording on or off, and buttons
 * to redraw or clear the stored slots. Turning the switch on opens a confirm dialog. Its OK stores
 * the on state, clears the ten preference slots, starts a BatteryRecorder and refreshes the
 * widget, while Cancel or back turns the switch off again. The state lives in the default
 * SharedPreferences and in the static counter DrawGrafViewx.nParam, and the two are reset
 * together.
 */
package headset.battery.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import recorder.BatteryRecorder;
import mag.com.test.headset.InfoWidgetBat;
import mag.com.test.headset.MainActivity;
import mag.com.test.headset.R;
import mag.com.test.headset.ui.DrawGrafViewx;

public class BatteryAlertFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so that click handlers can find the drawing view after onCreateView.
     */
    View rootView;
    /**
     * Clears the stored count and all ten slots, indices 0 to 9, each with two int keys and two
     * string keys. commit writes before returning.
     */
    private void resetParamPrefs(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("nParamCount", 0);
        for (int i = 0; i < 10; i++) {
            editor.putInt("paramL" + String.valueOf(i), 0);
            editor.putInt("paramT" + String.valueOf(i), 0);
            editor.putString("paramStime" + String.valueOf(i), "");
            editor.putString("paramSDate" + String.valueOf(i), "");
        }
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view.
        rootView = inflater.inflate(
                R.layout.fragment_baterry_alert, container, false);
        ImageView imgOK = rootView.findViewById(R.id.btnOK);
        imgOK.setOnClickListener(this);
        ImageView imgDel = rootView.findViewById(R.id.btnDel);
        imgDel.setOnClickListener(this);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean newValue = preferences.getBoolean("switch_ch", false);
        final Switch swCh = rootView.findViewById(R.id.swCh);
        // Set before the listener is attached, so restoring the stored state does not open the
        // dialog.
        swCh.setChecked(newValue);
        swCh.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The switch already shows on while the dialog is open; only OK makes the stored
                // flag true.
                if (isChecked) {

                    final int textColor = MainActivity.resolveThemeAttr(R.attr.colorText);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    LinearLayout dialogLayout = (LinearLayout) inflater
                            .inflate(R.layout.dialogopt, null);
                    // getButton returns the buttons only once the dialog is shown, so the null
                    // listeners are replaced after show. Replacing a button's click listener also
                    // removes the default dismiss, so each handler calls dismiss itself.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                            R.style.DialogTheme).setTitle(R.string.t2).setView(dialogLayout)
                            .setPositiveButton(R.string.b_Ok, null)
                            .setNegativeButton(R.string.b_Can, null)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Back or a tap outside answers as Cancel does.
                                    swCh.setChecked(false);
                                }
                            }).show();
                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    okButton.setTextColor(textColor);
                    Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(textColor);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences.Editor editor = PreferenceManager.
                                    getDefaultSharedPreferences(getActivity()).edit();
                            editor.putBoolean("switch_ch", true);
                            editor.putInt("batt_time_up", 2);
                            editor.commit();
                            // The in-memory slot counter is zeroed along with the stored slots,
                            // and then the view is redrawn.
                            DrawGrafViewx.nParam = 0;
                            resetParamPrefs(getActivity());
                            DrawGrafViewx graphView = rootView.findViewById(R.id.draw_view);
                            graphView.invalidate();
                            dialog.dismiss();
                            // A new recorder is created and started on every confirmation.
                            BatteryRecorder recorder = new BatteryRecorder(getActivity());
                            recorder.start();
                            InfoWidgetBat.updateWidget(getActivity());
                            // Looked up in the host activity's layout, not in this fragment's
                            // view.
                            TextView tv = getActivity().findViewById(R.id.my_txt_per_time);
                            // The label text is fixed here and does not read the stored interval.
                            tv.setText("10 min." + getString(R.string.t8t));

                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unchecking fires this listener again with isChecked false, so the
                            // else branch writes the off state before the dialog closes. onCancel
                            // takes the same path.
                            swCh.setChecked(false);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Turning the switch off stores the flag and interval 0, so the timed
                    // measuring stops. Slots recorded earlier are kept.
                    SharedPreferences.Editor editor = PreferenceManager.
                            getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean("switch_ch", false);
                    editor.putInt("batt_time_up", 0);
                    editor.commit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // OK only redraws the view; nothing is saved.
        if (v.getId() == R.id.btnOK) {
            DrawGrafViewx graphView = rootView.findViewById(R.id.draw_view);
            graphView.invalidate();
        }
        if (v.getId() == R.id.btnDel) {
            // Clearing asks first. Its OK resets the counter and slots but leaves the switch and
            // the interval as they are.
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.
                    DialogThemeWarn).setTitle(R.string.t34)
                    .setPositiveButton(R.string.b_Ok, null)
                    .setNegativeButton(R.string.b_Can, null).show();
            // The color and listeners are applied after show for the same reason as in the switch
            // dialog.
            final int textColor = MainActivity.resolveThemeAttr(R.attr.colorText);
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(textColor);
            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setTextColor(textColor);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawGrafViewx.nParam = 0;
                    resetParamPrefs(getActivity());
                    DrawGrafViewx graphView = rootView.findViewById(R.id.draw_view);
                    graphView.invalidate();
                    // Dismisses only after clearing, so Cancel is the only path that leaves the
                    // slots as they were.
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


        }
    }
}
