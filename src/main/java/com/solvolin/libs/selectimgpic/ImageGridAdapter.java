/*
 * Backs an image-picking grid in which each cell shows a cached thumbnail and toggles its
 * selection on tap. Selections are capped at selectMax, counting the images already held in
 * Bimp.drr. The paths passed in start out selected in map, and each selection or deselection adds
 * or removes a key there, so getNewPath returns the picks that were not in paths. Deselecting a
 * path that came from paths also removes it from paths and from Bimp's matching lists and recycles
 * its bitmap. Each count change goes to the TextCallback, and a tap past the limit sends message 0
 * to the handler.
 */
package com.solvolin.libs.selectimgpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cheshang8.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageGridAdapter extends BaseAdapter
{
	private TextCallback textcallback = null;

	final String TAG = getClass().getSimpleName();

	private Activity act;

	private List<ImageItem>			dataList;

	private List<String>			paths;

	/**
	 * Holds the selected paths as keys, each mapped to itself, seeded from paths in the
	 * constructor.
	 */
	private Map<String, String>		map	= new HashMap<String, String>();

	private BitmapCache				cache;

	private Handler					mHandler;

	/**
	 * Net selections made through this adapter; added to Bimp.drr.size() when checked against
	 * selectMax.
	 */
	private int selectTotal = 0;

	private int selectMax = 5;

	public interface TextCallback
	{
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener)
	{
		textcallback = listener;
	}

	public List<String> getNewPath()
	{
		List<String> news = new ArrayList<String>();
		Set<String> sets = map.keySet();
		for (String string : sets)
		{
			if (!paths.contains(string))
			{
				news.add(string);
			}
		}
		return news;
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, List<String> paths, Handler mHandler)
	{
		// Default limit of 5 images.
		this(act, list, paths, mHandler, 5);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, List<String> paths, Handler mHandler, int max)
	{
		this.paths = paths;
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
		for (String string : paths)
		{
			map.put(string, string);
		}
		this.mHandler = mHandler;
		selectMax = max;
	}

	@Override
	public int getCount()
	{
		if (dataList != null)
		{
			return dataList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Always null; cells read their ImageItem from dataList directly.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		else
			holder = (Holder) convertView.getTag();
		ImageItem item = dataList.get(position);
		holder.setdata(item);
		return convertView;
	}

	public class Holder implements View.OnClickListener
	{
		private ImageView	iv;

		private ImageView	selected;

		private TextView	text;

		public Holder(View convertView)
		{
			iv = (ImageView) convertView.findViewById(R.id.image);
			selected = (ImageView) convertView.findViewById(R.id.isselected);
			text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			iv.setOnClickListener(this);
		}

		private ImageItem	item;

		private void setdata(ImageItem item)
		{
			this.item = item;
			// The tag records which image this view now shows, so callback can ignore a thumbnail
			// that arrives after the view was reused.
			iv.setTag(item.imagePath);
			cache.displayBmp(iv, item.thumbnailPath, item.imagePath, callback);
			if (item.isSelected)
			{
				selected.setImageResource(R.drawable.callforhelp_rediobutton);
				text.setBackgroundColor(0xffff0000);
			}
			else
			{
				selected.setImageResource(0);
				text.setBackgroundColor(0x00000000);
			}
		}

		@Override
		public void onClick(View v)
		{
			String path = item.imagePath;
			// Below the limit a tap toggles: e.g. with 2 paths in Bimp.drr, 2 picks here and
			// selectMax 5, 2 + 2 < 5 allows one more.
			if (Bimp.drr.size() + selectTotal < selectMax)
			{
				item.isSelected = !item.isSelected;
				if (item.isSelected)
				{
					selected.setImageResource(R.drawable.callforhelp_rediobutton);
					text.setBackgroundColor(0xffff0000);
					selectTotal++;
					if (textcallback != null)
						textcallback.onListen(selectTotal);
					map.put(path, path);
				}
				else if (!item.isSelected)
				{
					selected.setImageResource(0);
					text.setBackgroundColor(0x00000000);
					selectTotal--;
					if (textcallback != null)
						textcallback.onListen(selectTotal);
					map.remove(path);
					removeBimp(path);
				}
			}
			else if (Bimp.drr.size() + selectTotal >= selectMax)
			{
				// At the limit, a selected image can still be deselected, and textcallback is told
				// the new count.
				if (item.isSelected == true)
				{
					item.isSelected = !item.isSelected;
					selected.setImageResource(0);
					text.setBackgroundColor(0x00000000);
					selectTotal--;
					if (textcallback != null)
						textcallback.onListen(selectTotal);
					map.remove(path);
					removeBimp(path);
				}
				else
				{
					// Unselected image at the limit: an empty message with what 0 goes to
					// mHandler.
					Message message = Message.obtain(mHandler, 0);
					message.sendToTarget();
				}
			}
		}
	}

	private void removeBimp(String path)
	{
		// Paths picked only in this adapter leave Bimp untouched.
		if (paths.contains(path))
		{
			paths.remove(path);
			// drr and bmp share indexes, so one index removes the path and its bitmap together,
			// and max drops by one.
			int idx = Bimp.drr.indexOf(path);
			if (idx >= 0)
			{
				Bimp.max--;
				Bimp.drr.remove(idx);
				Bitmap bm = Bimp.bmp.remove(idx);
				if (bm != null)
				{
					bm.recycle();
				}

			}
		}
	}

	BitmapCache.ImageCallback	callback	= new BitmapCache.ImageCallback()
												{
													@Override
													public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params)
													{
														if (imageView != null && bitmap != null)
														{
															// The bitmap is set only when params[0] equals the
															// view's current tag, so a reused view keeps its
															// newer image.
															String url = (String) params[0];
															if (url != null && (url.equals((String) imageView.getTag())))
															{
																imageView.setImageBitmap(bitmap);
															}
														}
													}
												};
}
