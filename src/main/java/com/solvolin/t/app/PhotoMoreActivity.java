/*
 * Shows a full-screen, swipeable set of images from the URL list in the "photos" extra, starting
 * at the "idx" page. open() packs both extras; onCreate reads them, replaces a missing list with
 * an empty one, adds a HackyViewPager to the layout and attaches SamplePagerAdapter, which reads
 * the activity's imgUrlList directly. Each page is a new PhotoView whose image BitmapLoader loads
 * after a short delay, and a long press on any page finishes the activity, as the toast tells the
 * user.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.utils.ShowToast;

import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class PhotoMoreActivity extends BaseActivity{

    public static void open(Context context,ArrayList<String> imgUrlList,int idx) {
        Intent intent = new Intent(context, PhotoMoreActivity.class);
        intent.putStringArrayListExtra("photos",imgUrlList);
        intent.putExtra("idx",idx);
        context.startActivity(intent);
    }

    private int idx;
    private ArrayList<String> imgUrlList;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sideslipping = false;
        setContentView(R.layout.activity_photo_more);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        imgUrlList = intent.getStringArrayListExtra("photos");
        idx = intent.getIntExtra("idx",0);

        // Without the extra, an empty list gives getCount() of 0 instead of a null dereference.
        if( imgUrlList==null ){
            imgUrlList = new ArrayList<String>();
        }

        LinearLayout HaveLayout = (LinearLayout)findViewById(R.id.layoutLinear);
        // The pager is built in code and added to layoutLinear rather than inflated from the
        // layout.
        mViewPager = new HackyViewPager(this);
        HaveLayout.addView(mViewPager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // ViewPager clamps the index to the available pages, e.g. idx 5 with 3 URLs shows the
        // third page.
        mViewPager.setCurrentItem(idx);

        ShowToast.alertShortOfWhite(this,"长按返回");
    }

    @Override
    protected Integer finishBtn() {
        return null;
    }

    public class SamplePagerAdapter extends PagerAdapter implements View.OnLongClickListener{

        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        private void setBitmapFoView( final String url , final PhotoView view ){
            // Posting the load defers it until after instantiateItem has added the view to the
            // container; 10 is the delay in milliseconds.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapLoader.displayImage(PhotoMoreActivity.this, url, view);
                }
            }, 10);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(Color.BLACK);
            String url = imgUrlList.get(position);
            setBitmapFoView(url,photoView);
            photoView.setOnLongClickListener(this);
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object );
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, since instantiateItem returns the PhotoView as its
            // object.
            return view == object;
        }

        @Override
        public boolean onLongClick(View v) {
            PhotoMoreActivity.this.finish();
            // Returning false leaves the long press unconsumed; finish() has already been
            // requested.
            return false;
        }
    }
}
