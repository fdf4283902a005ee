/*
 * Wraps the shared Universal Image Loader. The constructor configures it with placeholder images
 * and memory and disk caching. Later calls display images into views, clear the memory cache, or
 * load a bitmap synchronously and hand it to an optional listener. Relative image names get a
 * fixed base address as a prefix.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solvolin.t.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 同步图片下载工具
 *
 */
public class BitmapLoaderSync {
	private OnLoadImageListening onLoadImageListening;
	private ImageLoader imageLoader=null;

	/**
	 * @param mContext 上下文
	 * */
	public BitmapLoaderSync(final Context mContext){
		// imageLoader is an instance field and is always null at this point, so each new instance
		// builds a configuration and calls init on the global ImageLoader.
		if(imageLoader==null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.image_default_small_ad)
					.showImageOnLoading(R.drawable.image_loading_or_fail)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
					.defaultDisplayImageOptions(options)
					.diskCacheSize(50 * 1024 * 1024)
					.memoryCacheSizePercentage(33)
					.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}

	/**
	 * 下载图片
	 * */
	public void displayImage(final Context mContext,String imgUrl,ImageView imageView){
		// A value without "://" counts as a relative name and gets the base prefix; null becomes
		// the bare base address.
		if(imgUrl!=null&&!imgUrl.contains("://")){
			imgUrl="http://www.carphoto.example/car/image/"+imgUrl;
		}else if(imgUrl==null){
			imgUrl="http://www.carphoto.example/car/image/";
		}

		imageLoader.displayImage(imgUrl, imageView);
	}

	/**
	 * 清除缓存
	 * */
	public void close(){
		// Only the memory cache is cleared; the disk cache and the loader's configuration stay in
		// place.
		imageLoader.clearMemoryCache();
	}

	/** 设置监听器*/
	public void setOnLoadImageListening(OnLoadImageListening onLoadImageListening){
		this.onLoadImageListening=onLoadImageListening;
	}

	/**
	 * 下载图片，同步
	 * @param imgUrl 图片Url
	 * */
	public void loadImageSync(String imgUrl){
		// Blocks the calling thread until loading ends; a null result means the load failed and
		// nothing is reported.
		Bitmap bitmap=imageLoader.loadImageSync(imgUrl);
		if(bitmap!=null&&onLoadImageListening!=null){
			onLoadImageListening.onLoadImageSucc(bitmap, imgUrl);
		}else if(bitmap!=null&&!MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, imageLoader.getMemoryCache()).contains(bitmap)){
			// With no listener the bitmap is recycled at once, unless the memory cache keeps it
			// for later displays. With a listener, the listener owns it.
			bitmap.recycle();
		}
	}

	/**
	 * 加载好图片后的监听器
	 *
	 */
	public interface OnLoadImageListening{
		/**
		 * 下载好图片调用次方法
		 * @param bitmap 得到图片的bitmap
		 * @param imgUrl 对应的图片Url
		 * */
		public void onLoadImageSucc(Bitmap bitmap,String imgUrl);
	}
}
