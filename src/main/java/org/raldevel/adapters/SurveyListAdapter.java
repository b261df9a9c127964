/*
 * Inflates survey_row for each item, setting the heading text and typeface. The row image is
 * loaded from a file under the app's files directory and is hidden when there is none.
 */
package org.raldevel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.raldevel.R;
import org.raldevel.rowItems.RowItem;

/**
 * One row per item: its heading in the given typeface and its image, when the image was
 * downloaded into the files directory.
 */
public class SurveyListAdapter extends ArrayAdapter<RowItem> {

	private Typeface tf;

	public SurveyListAdapter(Context context, List<RowItem> rowItems, Typeface tf) {
		super(context, R.layout.survey_row, rowItems);
		this.tf = tf;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_row, parent, false);
		}
		RowItem item = getItem(position);
		TextView heading = (TextView) convertView.findViewById(R.id.rowHeading);
		heading.setTypeface(tf);
		heading.setText(item.getHeading1());
		ImageView image = (ImageView) convertView.findViewById(R.id.rowImage);
		// The image string is appended straight to the files directory path with no separator, so
		// it must begin with one: "/a.png" resolves under the files directory.
		File imageFile = new File(getContext().getFilesDir() + "" + item.getImage());
		// A null or empty image name, or a path that is not a regular file, hides the image.
		if (item.getImage() != null && !"".equals(item.getImage()) && imageFile.isFile()) {
			image.setImageDrawable(Drawable.createFromPath(imageFile.getAbsolutePath()));
			image.setVisibility(View.VISIBLE);
		} else {
			// Set to GONE explicitly because a recycled row may have had its image visible.
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
