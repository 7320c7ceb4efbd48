/*
 * ArrayAdapter over BtDeviceInfo whose closed view and drop-down rows both come from getRow, which
 * builds them from the layout and text view id given at construction.
 */
package device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each device as its icon and name, in the spinner and in its drop-down list alike.
 */
public class DeviceAdapter extends ArrayAdapter<BtDeviceInfo> {
	private final int layout;
	private final int textViewId;

	public DeviceAdapter(Context context, int layout, int textViewId, List<BtDeviceInfo> devices) {
		super(context, layout, textViewId, devices);
		this.layout = layout;
		this.textViewId = textViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and a new one is inflated with the parent only for its
		// layout parameters, because the list attaches the row itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		BtDeviceInfo device = getItem(position);
		TextView text = row.findViewById(textViewId);
		text.setText(device.name);
		// The icon goes to the left of the name, and the zeros leave the other sides empty.
		text.setCompoundDrawablesWithIntrinsicBounds(device.iconRes, 0, 0, 0);
		return row;
	}
}
