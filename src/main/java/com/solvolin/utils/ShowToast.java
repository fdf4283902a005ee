/*
 * Shows a toast with a custom layout from the library's resources, for a short or long duration.
 */
package com.solvolin.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cheshang8.library.R;

public class ShowToast {
	
	public static void alertShortOfWhite(Context context, String content) {
		alertOfWhite(context, content, Toast.LENGTH_SHORT);
	}
	
	public static void alertLongOfWhite(Context context, String content) {
		alertOfWhite(context, content, Toast.LENGTH_LONG);
	}
	
	private static void alertOfWhite(Context context, String content, int duration) {
		// A null context or null text shows nothing.
		if(context!=null&&content!=null){
			// A toast made with the constructor has no view of its own, so the inflated layout
			// must be set before show.
			Toast toast=new Toast(context);
			View view=LayoutInflater.from(context).inflate(R.layout.toast_show, null);
			TextView textView1 = (TextView)view.findViewById(R.id.textView1);
			textView1.setText(content);
			toast.setView(view);
			toast.setDuration(duration);
			toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
			toast.show();
		}
	}
}
