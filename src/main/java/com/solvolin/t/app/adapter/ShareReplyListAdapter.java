/*
 * Lists reply threads, where each inner list holds a main reply followed by its nested replies.
 * Rows are recycled through a holder stored as the view's tag. getCount adds one row after the
 * last thread, which is laid out one pixel high and never bound. The holder shows the main reply's
 * technician, text and praise state, and renders the nested replies as one HTML block of "who
 * replied to whom" lines. Review and praise taps go to OnItemOperListening, which must be set
 * before rows are first created.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.network.ShareReplyListRequest;
import com.solvolin.t.app.network.ShareReplyListRequest.ShareReplyMode;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.OtherUtils;
import com.makeramen.PhotoView;

import java.util.List;

//回复列表
public class ShareReplyListAdapter extends BaseAdapter{

	/**
	 * Each inner list must hold at least one reply, since setDate reads element 0.
	 */
	private List<List<ShareReplyListRequest.ShareReplyMode>> replylist;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shown as the person being replied to when a nested reply follows another one by the same
	 * person.
	 */
	private String hostName="";
	
	public ShareReplyListAdapter(Context context, List<List<ShareReplyListRequest.ShareReplyMode>> replylist,String hostName) {
		super();
		this.replylist = replylist;
		this.context = context;
		this.hostName = hostName;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row after the last thread.
		return replylist.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return replylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  viewHolder;
		if(convertView == null){
			convertView	= inflater.inflate(R.layout.listitem_reply,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The extra row is shrunk to 1 pixel and left unbound; the else branch restores full size
		// because a recycled view may have been that extra row.
		if(position == replylist.size()){
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
			convertView.setLayoutParams(lp);
		}else{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(lp);
			List<ShareReplyMode> modes = replylist.get(position);
			viewHolder.setDate(modes);
		}
		return convertView;
	}
	
	private class ViewHolder implements View.OnClickListener{
		private List<ShareReplyMode> modes;
		private PhotoView icon;    //技师图标
		private TextView name;      // 技师名字
		private TextView rank;      // 技师级别
		private TextView textDist;     // 距离
		private TextView info;     // 说明
		private TextView content;   // 回复内容
		private TextView textTime;     // 时间
		private TextView textReview;	//回复
		private TextView textPraise;	//点赞
		private TextView replay_items;
		private View layoutReplyItem;	//楼中回复
		private ShareReplyMode replyMode;
		
		public ViewHolder(View view) {
			icon = (PhotoView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			rank = (TextView) view.findViewById(R.id.rank);
			textDist = (TextView) view.findViewById(R.id.textDist);
			info = (TextView) view.findViewById(R.id.info);
			content = (TextView) view.findViewById(R.id.content);
			textTime = (TextView) view.findViewById(R.id.textTime);
			textReview = (TextView) view.findViewById(R.id.textReview);
			textPraise = (TextView) view.findViewById(R.id.textPraise);
			replay_items = (TextView) view.findViewById(R.id.replay_items);
			layoutReplyItem = view.findViewById(R.id.layoutReplyItem);
			
			// Listeners are attached only if a listener is already set when the holder is built,
			// so setting one later has no effect on rows created earlier.
			if(itemOperListening != null){
				textReview.setOnClickListener(this);
				textPraise.setOnClickListener(this);
			}
		}
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.textReview:
				itemOperListening.onReview(replyMode.id);
				break;
			case R.id.textPraise:
				// Marks the reply as praised before calling the listener, so setDate keeps the
				// button disabled when this row is bound again.
				arg0.setEnabled(false);//点赞后按钮不可用
				replyMode.praise = true;
				itemOperListening.onPraise(replyMode.id,arg0,replyMode);
				break;
			default:
				break;
			}
		
		}
		public void setDate(List<ShareReplyMode> modes) {
			this.modes = modes;
			
			replyMode = modes.get(0);
			BitmapLoader.displayImage(context, replyMode.technician.icon, icon);
			String technicianName = replyMode.technician.userName;
			name.setText(technicianName);
			rank.setText(replyMode.technician.getOccupationLevel());
			
			// Divides the distance by 1000 before formatting, so 1500 becomes 1.5; no unit is
			// appended here.
			String strDist = OtherUtils.doubleDot2(replyMode.technician.distance / 1000.0);
			textDist.setText(strDist);
			
			info.setText(replyMode.technician.introduction);
			content.setText(replyMode.content);
			textTime.setText(replyMode.praisedate);
			// Praise is enabled only for replies that are not yet praised.
			textPraise.setEnabled(!replyMode.praise);
			
			StringBuffer sb = new StringBuffer();
			// Tracks whom the next nested reply answers: it starts as the main reply's author and
			// then becomes each nested reply's author in turn.
			String replyName = technicianName;
			for(int i = 1; i < modes.size();i++){
				 ShareReplyMode replyMode = modes.get(i);
				 String replyer = replyMode.technician.userName;
				 if(replyer == null){
					 // A missing name is written back into the model as the guest label, so later
					 // lines and later bindings see it too.
					 replyMode.technician.userName = "游客";
					 replyer = "游客";
				 }
				 // 回复者与上一位被回复者相同时，被回复者显示为楼主
				 if(replyer.equals(replyName)){
					replyName = hostName;
				}
				 sb.append("<font color='#5174ab' size='5'>"+replyer+"</font>回复<font color='#5174ab'>"+replyName+"</font>");
				 replyName = replyMode.technician.userName;
				 String replyTime = "<font color='#979797'>"+replyMode.praisedate+"</font>";
				 sb.append(replyMode.content);
				 sb.append("<br/>");
				 sb.append(replyTime);
				 
				// A blank line separates entries, and none follows the last one.
				int pos = modes.size()-1;
				if(i != pos){
					sb.append("<br/><br/>");
				}
				 
				
			}
			String string = sb.toString();
			
			// When there is only the main reply, the buffer stays empty and the nested-reply area
			// is hidden.
			if(!"".equals(string)){
				layoutReplyItem.setVisibility(View.VISIBLE);
				replay_items.setText(Html.fromHtml(string));
			}else{
				layoutReplyItem.setVisibility(View.GONE);
			}
			
		}
	}
	
	//用户对此回复项的操作事件
	public interface OnItemOperListening{
		/**
		 * The replyMode passed here already has praise set to true and its button disabled.
		 */
		void onPraise(long replyId,View v,ShareReplyMode replyMode);
		void onReview(long replyId);
	}
	private OnItemOperListening itemOperListening;  
	public void setOnItemOperListening(OnItemOperListening itemOperListening){
		this.itemOperListening=itemOperListening;
	}
}
