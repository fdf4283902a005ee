/*
 * Static UI helpers that share no state: a confirm-then-call flow, a check for another package
 * owning the foreground task, day-relative labels for timestamps, focus and soft-keyboard control,
 * two-decimal formatting and dp/px conversion. Each one reads what it needs from the Context, View
 * or value it is given.
 */
package com.solvolin.t.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mengle.lib.wiget.ConfirmDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OtherUtils {
	/**
	 * Does nothing for a null or empty number. Otherwise the call starts only from the dialog's
	 * positive button, and ACTION_CALL dials at once rather than opening the dialer, so the dialog
	 * is where the user can still back out.
	 */
	public static void call(final Context context, final String tel) {
		if (tel != null && !tel.isEmpty()) {
			ConfirmDialog.open(context, "确认", "是否拨打" + tel + "？", new ConfirmDialog.OnClickListener() {
				
				@Override
				public void onPositiveClick() {
					Intent Call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					context.startActivity(Call);
				}
				
				@Override
				public void onNegativeClick() {}
			});
		}
	}
	
	/**
	 * Looks only at the most recent task and returns true when its top activity's package differs
	 * from this context's package; an empty task list gives false.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public  static  String formatDate(long time)
	 {
	  // Normalises the input to 13 digits. Shorter values are padded with zeros and cut back, so
	  // the 10-digit 1500000000 becomes 1500000000000; longer values keep their first 13 digits.
	  String timeS = ""+time;
	   if(timeS.length() !=13)
	   {
	    if(timeS.length()<13)
	    timeS+="0000000000000";
	    time = Long.parseLong(timeS.substring(0,13));
	   }
	  String strdate = "";
	  Date date = new Date(time);
	  Date toDate = new Date();
	  SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	  // Days are compared as yyyyMMdd numbers in the default time zone, and yesterday is the day
	  // of now minus 24 hours. Every other day, including a future one, takes the month-day
	  // format.
	  long day = Long.parseLong(dateformat.format(date));
	  long currentday = Long.parseLong(dateformat.format(toDate));
	  long yesterday = Long.parseLong(dateformat.format(new Date(toDate.getTime() - 24 * 60 * 60 * 1000L)));
	  if((currentday-day) ==0)
	  {
	   dateformat = new SimpleDateFormat("今天 HH:mm");
	   strdate = dateformat.format(date);
	  }
	  else if(day == yesterday)
	  {
	   dateformat = new SimpleDateFormat("昨天 HH:mm");
	   strdate = dateformat.format(date);
	  }
	  else
	  {
	   dateformat = new SimpleDateFormat("MM-dd HH:mm");
	   strdate = dateformat.format(date);
	  }
	  return strdate;
	 }
	
	/**
	 * Uses the same normalisation and today/yesterday labels as formatDate; only the fallback
	 * format adds the year.
	 */
	public  static  String formatDateShowYear(long time)//显示时间的年份格式化
	 {
	  String timeS = ""+time;
	   if(timeS.length() !=13)
	   {
	    if(timeS.length()<13)
	    timeS+="0000000000000";
	    time = Long.parseLong(timeS.substring(0,13));
	   }
	  String strdate = "";
	  Date date = new Date(time);
	  Date toDate = new Date();
	  SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	  long day = Long.parseLong(dateformat.format(date));
	  long currentday = Long.parseLong(dateformat.format(toDate));
	  long yesterday = Long.parseLong(dateformat.format(new Date(toDate.getTime() - 24 * 60 * 60 * 1000L)));
	  if((currentday-day) ==0)
	  {
	   dateformat = new SimpleDateFormat("今天 HH:mm");
	   strdate = dateformat.format(date);
	  }
	  else if(day == yesterday)
	  {
	   dateformat = new SimpleDateFormat("昨天 HH:mm");
	   strdate = dateformat.format(date);
	  }
	  else
	  {
	   dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   strdate = dateformat.format(date);
	  }
	  return strdate;
	 }
	//设置获取焦点
	public static void setFocusab(View et){
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.findFocus();
	}
	//关闭软键盘
	public static  void closeKey(Activity context ){
	   // The window token is taken from the focused view, so nothing is hidden when the activity
	   // has no focus.
	   InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	   if (context.getCurrentFocus() != null)
	    im.hideSoftInputFromWindow(context.getCurrentFocus().getApplicationWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
	}
	//设置DOUBLE类型保留两位小数
	 public static String doubleDot2(double d){
	  // Always prints two decimals and at least one integer digit, with no grouping, e.g. 3 gives
	  // 3.00 and 0.5 gives 0.50. The decimal separator follows the default locale.
	  DecimalFormat df = new DecimalFormat("######0.00");
	  return df.format(d);
	 }
	 
	 
	 
	 /** 
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	     */  
	    public static int dip2px(Context context, float dpValue) {  
	        float scale = context.getResources().getDisplayMetrics().density;  
	        // Adding 0.5 before the int cast rounds non-negative results to the nearest value: 7dp
	        // at density 1.5 gives 10.5 + 0.5, which becomes 11px.
	        return (int) (dpValue * scale + 0.5f);  
	    } 
	    /** 
	     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	     */  
	    public static int px2dip(Context context, float pxValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        // Applies the same rounding in reverse: 11px at density 1.5 gives 7.33 + 0.5, cast to
	        // 7dp.
	        return (int) (pxValue / scale + 0.5f);  
	    } 
}
