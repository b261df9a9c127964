/*
 * Adapts the options of one Question to a list view. The count and items come from the question's
 * option list, each item id is its position, and each row shows the option name.
 */
package org.raldevel.receivers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.raldevel.R;
import org.raldevel.model.Option;
import org.raldevel.model.Question;

public class OptionListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Question question;

	public OptionListAdapter(Context context, int viewId, Question question) {
		// setup our adapter
		this.context = context;
		this.question = question;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null option list gives zero rows, so the list shows nothing.
		return (question.getOptions() != null) ? question.getOptions().size()
				: 0;
	}

	public Object getItem(int position) {
		return question.getOptions().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Option item = (Option) getItem(position);
		// A fresh row is inflated on every call, and the passed convertView is replaced.
		convertView = mInflater.inflate(R.layout.option_inline, null);
		TextView lblAnswer = (TextView) convertView
				.findViewById(R.id.optionTextView);
		lblAnswer.setText(item.getName());
		return convertView;
	}
}
