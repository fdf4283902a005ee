/*
 * Loads the event list once, when the view is created, and shows each event as a row with its
 * title and image. The request type comes from the app instance's actionType. A successful
 * response replaces a shared list of string maps, and both the adapter and the click handler read
 * that list by position. Server errors leave the rows already shown. Each map is read by the keys
 * title, image and url.
 */
package com.solvolin.t.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolin.t.app.App;
import com.solvolin.t.app.R;
import com.solvolin.t.app.network.ActionUrlRequest;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 活动: the events from getPropaganda/technician, each with its image and title. A tap opens the
 * event's url in the browser.
 */
public class ActionFragment extends BasePageFragment implements AdapterView.OnItemClickListener {

	public static BasePageFragment newInstance() {
		ActionFragment fragment = new ActionFragment();
		return fragment;
	}

	/**
	 * Only the success callback changes this list. It clears it before adding, so loading again
	 * never duplicates rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ActionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_action, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.listAction);
		adapter = new ActionAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getActionList();
	}

	private void getActionList() {
		ActionUrlRequest request = new ActionUrlRequest("" + App.getInstance().actionType);
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object object) {
				ActionUrlRequest.ActionUrlResult result = (ActionUrlRequest.ActionUrlResult) object;
				list.clear();
				// A response that isn't ok, or that has no url list, still clears the list and
				// refreshes, so the screen ends up empty rather than keeping old rows.
				if (result.isOk() && result.getUrl() != null) {
					list.addAll(result.getUrl());
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = list.get(position).get("url");
		// A row whose map has no url, or an empty one, ignores the tap instead of starting a view
		// intent with an empty uri.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Reads the fragment's list directly and keeps no list of its own, so after
	 * notifyDataSetChanged it reflects whatever onSuccess put there.
	 */
	private class ActionAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public ActionAdapter(Context context) {
			this.context = context;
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_action, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.imgAction);
				holder.title = (TextView) convertView.findViewById(R.id.textActionTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> item = list.get(position);
			holder.title.setText(item.get("title"));
			BitmapLoader.displayImage(context, item.get("image"), holder.img);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView title;
	}
}
