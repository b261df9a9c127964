/*
 * Inflates the given row layout for each setting and fills its text view with the setting's
 * heading in the supplied typeface.
 */
package org.raldevel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.raldevel.R;
import org.raldevel.rowItems.SettingRowItem;

/**
 * One row per setting, showing its heading.
 */
public class SettingListAdapter extends ArrayAdapter<SettingRowItem> {

	private int layout;
	private Typeface tf;

	public SettingListAdapter(Context context, int layout, List<SettingRowItem> rowItems, Typeface tf) {
		super(context, layout, rowItems);
		this.layout = layout;
		this.tf = tf;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled one is offered. Heading and typeface are
			// set on every call, so a reused row never shows an old setting.
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		TextView heading = (TextView) convertView.findViewById(R.id.rowText);
		// Unlike the screens that pick a font by language, the typeface is always applied here.
		heading.setTypeface(tf);
		heading.setText(getItem(position).getHeading());
		return convertView;
	}
}
