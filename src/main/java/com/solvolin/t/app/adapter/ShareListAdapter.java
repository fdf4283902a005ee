/*
 * Binds ShareMode posts into rows, inflating a new row and a new holder on every getView call.
 * Each holder owns a swipe card stack, backed by its own URL list and adapter, and a dot indicator
 * whose page it advances as cards are swiped away. Tapping the row or a card opens the post's
 * detail screen. The review and praise buttons report to an OnItemOperListening if one is set, and
 * a praise tap first updates the post's count and praised state locally.
 */
package com.solvolin.t.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.ShareDetailActivity;
import com.solvolin.t.app.model.ShareMode;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.t.app.widget.ShowPageCircleView;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.makeramen.PhotoView;

import java.util.ArrayList;
import java.util.List;

//动态
public class ShareListAdapter extends BaseControAdapter{
    /**
     * Receives review and praise taps; while it is null those taps do nothing.
     */
    private OnItemOperListening itemOperListening;
    private Context mContext=null;
    private LayoutInflater layoutInflater =null;
    
    private List<ShareMode> shareModeList=null;
    
    public ShareListAdapter(Context mct,List<ShareMode> data){
       shareModeList=data;
      mContext=mct;
      layoutInflater = LayoutInflater.from(mct);
    }
    public void setItemOperListening(OnItemOperListening itemOperListening) {
		this.itemOperListening = itemOperListening;
	}

	@Override
    public int getCount(){
        return shareModeList.size();
    }
    public Object getItem(int position){
        return shareModeList.get(position);
    }
    public long getItemId(int position){
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent){
        // Because a new row and holder are made on each call, every row gets its own card stack
        // and listeners, and nothing from another post carries over.
        View view = layoutInflater.inflate(R.layout.listitem_share,null);
        ViewHolder holder = new ViewHolder(view);
        // 给ListView绑定数据
        ShareMode listMode = shareModeList.get(position);
        holder.setData(listMode);
        return view;
    }
    
    /**
     * Holds one row's views and its post, and serves as that row's click listener, card click
     * listener and fling listener.
     */
    private class ViewHolder implements android.view.View.OnClickListener, SwipeFlingAdapterView.OnItemClickListener, SwipeFlingAdapterView.onFlingListener{
        private PhotoView photoView;
        private TextView textUserName,textTechLevel,textShopAddress,textContent,textTime,textReview,textPraise;
        private ShowPageCircleView showPageView;
        private View viewShowImg;
        private SwipeFlingAdapterView swipeFlingView;
        /**
         * The same list instance that the card adapter reads; it is refilled in place so the
         * adapter sees the change after notifyDataSetChanged.
         */
        private List<String> imgUrlList;
        private SwipeFlingAdapter adapter;
        private ShareMode data;
        /**
         * One-based page shown by the dot indicator, starting on the first image.
         */
        private int pos=1;
        public ViewHolder(View view){
            textUserName = (TextView)view.findViewById(R.id.textUserName);
            textTechLevel = (TextView)view.findViewById(R.id.textTechLevel);
            textShopAddress = (TextView)view.findViewById(R.id.textShopAddress);
            photoView = (PhotoView)view.findViewById(R.id.icon);
            textContent = (TextView)view.findViewById(R.id.textContent);
            textTime = (TextView)view.findViewById(R.id.textTime);
            textReview = (TextView)view.findViewById(R.id.textReview);
            textPraise = (TextView)view.findViewById(R.id.textPraise);
            showPageView = (ShowPageCircleView)view.findViewById(R.id.showPageView);
            swipeFlingView=(SwipeFlingAdapterView)view.findViewById(R.id.viewPager);
            viewShowImg = view.findViewById(R.id.viewShowImg);
            
            textReview.setOnClickListener(this);
            textPraise.setOnClickListener(this);
            // Reads data when the tap happens, so it opens whatever post setData bound last.
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ShareDetailActivity.open(mContext, data);
				}
			});
            /* 为adapte赋值*/
            imgUrlList = new ArrayList<String>();
            adapter = new SwipeFlingAdapter(mContext,imgUrlList);
            swipeFlingView.setAdapter(adapter);
            swipeFlingView.setOnItemClickListener(this);
            swipeFlingView.setFlingListener(this);
            
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
            swipeFlingView.setAnimation(animation);
        }
        //评论和点赞按钮的点击事件
        public void onClick(View v){
        	if(itemOperListening!=null){
        		switch (v.getId()) {
        		case R.id.textReview://评论按钮
        			itemOperListening.onReview(data.id,data);
        			break;
        		case R.id.textPraise://赞按钮
        		// An empty value of 2 means not yet praised; any other value ignores the tap. The
        		// count and state change before the listener is called, so a count of 4 already
        		// shows 5 and the button is disabled when onPraise runs.
        		if (data.empty==2){//确定。是否已经赞
        			v.setEnabled(false);//赞按钮不可点击
        			TextView textView = (TextView)v;
        			data.praise_num++;
        			data.empty = 1;
        			textView.setText(data.praise_num+"");
        			itemOperListening.onPraise(data.id,(TextView)v,data);//表示点赞
        		}
        			break;

        		default:
        			break;
        		}
        	}
        }
        private void setData(ShareMode data){
        	this.data=data;
            // 设置布局中各控件的内容
        	if(data.username==null||data.username.equals("")){
        		textUserName.setText(data.getNumber());
        	}else{
        		textUserName.setText(data.username);
        	}
            textTechLevel.setText(data.getOccupationLevel());
            textShopAddress.setText(data.provider_name);
            textContent.setText(data.content);
            textTime.setText(data.getdate);
            textPraise.setText(data.praise_num + "");//赞数量显示
            // Uses the same rule as the praise tap: enabled only while empty is 2.
            textPraise.setEnabled(data.empty == 2);//未赞过时才可点赞
            // A count of zero leaves the review text as it was inflated from the layout.
            if (data.discuss_num!=0){//评论数不为0时才显示
            	textReview.setText(data.discuss_num + "");//回复评论数量
            }
            BitmapLoader.displayImage(mContext, data.icon, photoView);
            List<String> imgList = data.getImgMinUrlList();
            // Refills the card list in place instead of replacing it, because the card adapter
            // keeps a reference to this exact instance.
            imgUrlList.clear();
            imgUrlList.addAll(imgList);
            if(imgList!=null&&imgList.size()!=0){//有图片
            	viewShowImg.setVisibility(View.VISIBLE);//显示中间的小点，和图片
            	showPageView.setTotalPage(imgList.size());
            	// Only the image branch notifies the card adapter; with no images the whole image
            	// area is hidden instead.
            	adapter.notifyDataSetChanged();//调用swipe控件绑定的适配器的对应方法，刷新视图
            }else{
            	viewShowImg.setVisibility(View.GONE);
            }
            
            
        }
        
		@Override
		public void onItemClicked(int itemPosition, Object dataObject) {
			// Tapping an image card opens the same detail screen as tapping the row.
			ShareDetailActivity.open(mContext, data);
			
		}
		@Override
		public void onLeftCardExit(Object dataObject) {
			
		}
		@Override
		public void onRightCardExit(Object dataObject) {
			
		}
		@Override
		public void onAdapterAboutToEmpty(int itemsInAdapter) {
			Sysout.out("wqer");
		}
		@Override
		public void removeFirstObjectInAdapter() {
			// Moves the swiped-off first URL to the end of the list, so the stack cycles through
			// the images endlessly instead of running out.
			String removeFirstObjectInAdapter = imgUrlList.remove(0);
			adapter.notifyDataSetChanged();
			imgUrlList.add(removeFirstObjectInAdapter);
			// Advances the indicator and wraps after the last image: with 3 images pos goes 1, 2,
			// 3, then 4 exceeds 3 and resets to 1.
			pos++;
			if(pos>imgUrlList.size()){
				pos=1;
			}
			showPageView.setNowPage(pos);
		}
		@Override
		public void onScroll(float scrollProgressPercent) {

			Sysout.out("wqer");
		}
    }
    
    /**
     * Callbacks for a post's review and praise buttons, given the post id and the post. onPraise
     * also gets the praise TextView, whose count has already been increased.
     */
    public interface OnItemOperListening {
		void onReview(int share_id,ShareMode data);
		void onPraise(int share_id,TextView praise,ShareMode data);
	}
}
