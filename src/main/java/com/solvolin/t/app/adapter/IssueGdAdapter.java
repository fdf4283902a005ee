/*
 * Shows the shared Bimp.bmp list as grid cells and keeps no data of its own, so every count and
 * cell is read from Bimp when asked. update brings Bimp.bmp level with Bimp.drr, sets Bimp.max and
 * redraws. It must run after the picker returns and before the grid shows new picks. The listener
 * is told after each update so the caller can react to the new count.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.libs.selectimgpic.Bimp;
import com.solvolin.t.app.R;

/**
 * The picked photos of a new share, from Bimp.bmp, plus a trailing "add" cell while fewer than
 * five are picked. Taps are handled by the grid's item listener: the cell at Bimp.bmp.size() is
 * the add cell.
 */
public class IssueGdAdapter extends BaseAdapter {

	/**
	 * At most five cells: five photos fill the grid and hide the add cell.
	 */
	private static final int MAX = 5;

	private LayoutInflater inflater;
	private NumbChengeListing numbChengeListing;

	public interface NumbChengeListing {
		void numbChenge();
	}

	public IssueGdAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setNumbChengeListing(NumbChengeListing numbChengeListing) {
		this.numbChengeListing = numbChengeListing;
	}

	/**
	 * Loads the bitmaps of paths added to Bimp.drr since the last call (album picks), keeping
	 * Bimp.bmp and Bimp.drr aligned: a path that cannot be decoded is dropped from Bimp.drr. Then
	 * redraws and tells the listener the count may have changed.
	 */
	public void update() {
		// Decodes by index from the first path that has no bitmap: with 2 bitmaps and 4 paths, it
		// decodes paths 2 and 3. A failed path is removed, so the next path moves into the same
		// index and the loop still ends.
		while (Bimp.bmp.size() < Bimp.drr.size()) {
			int i = Bimp.bmp.size();
			Bitmap bitmap = null;
			try {
				bitmap = Bimp.revitionImageSize(Bimp.drr.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				Bimp.drr.remove(i);
			} else {
				Bimp.bmp.add(bitmap);
			}
		}
		// Bimp.max follows the bitmap count, as it does on delete in PhotoActivity.
		Bimp.max = Bimp.bmp.size();
		notifyDataSetChanged();
		if (numbChengeListing != null) {
			numbChengeListing.numbChenge();
		}
	}

	@Override
	public int getCount() {
		int size = Bimp.bmp.size();
		// 2 photos give 3 cells, the last being the add cell; 5 photos give 5 cells and no add
		// cell.
		return size < MAX ? size + 1 : MAX;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_issue_gd, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < Bimp.bmp.size()) {
			holder.img.setImageBitmap(Bimp.bmp.get(position));
			holder.textAdd.setVisibility(View.GONE);
		} else {
			// Clears any picture a recycled photo cell may still show.
			holder.img.setImageBitmap(null);
			holder.textAdd.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView textAdd;

		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.imgIssue);
			textAdd = (TextView) view.findViewById(R.id.textIssueAdd);
		}
	}
}
