/*
 * Binds a list of image urls to rows, one inflated row per url, each row's ImageView filled
 * through BitmapLoader. The row layout is picked at construction, so a subclass can reuse the same
 * binding with another layout as long as it keeps the img id. The list is held by reference, not
 * copied, so the caller changes it and then notifies the adapter.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.utils.BitmapLoader;

import java.util.List;

/**
 * The photo grid of a question: one image per url. Taps are handled by the grid's item listener.
 */
public class QuestionImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> list;
	private int layout;

	public QuestionImageAdapter(Context context, List<String> list) {
		this(context, list, R.layout.listitem_question_image);
	}

	/**
	 * @param layout a row layout whose image has the id img
	 */
	protected QuestionImageAdapter(Context context, List<String> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout params without adding it. The ImageView is stored as the tag so recycled rows
			// skip the id lookup.
			convertView = inflater.inflate(layout, parent, false);
			img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		// Runs on every bind, recycled rows included, so each row always requests the url of its
		// current position.
		BitmapLoader.displayImage(context, list.get(position), img);
		return convertView;
	}
}
