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
 * The picture cards of a share in a SwipeFlingAdapterView: one image card per url. The caller owns
 * the list and cycles it (first card to the end) when a card is flung away.
 */
public class SwipeFlingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> list;

	public SwipeFlingAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		// Inflated against the fling view so the card gets the FrameLayout params it requires.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_swipe_fling, parent, false);
			img = (ImageView) convertView.findViewById(R.id.imgCard);
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		BitmapLoader.displayImage(context, list.get(position), img);
		return convertView;
	}
}
