/*
 * Shows a modal alert with two buttons and routes both clicks to one listener. With a null
 * listener, either button just closes the dialog.
 */
package com.mengle.lib.wiget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定 / 取消 两个按钮的确认框
 */
public class ConfirmDialog {

	public interface OnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	/**
	 * Each button closes the dialog after its callback. Closing with Back or an outside touch
	 * calls neither method.
	 */
	public static void open(Context context, String title, String msg, final OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onPositiveClick();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onNegativeClick();
						}
					}
				})
				.show();
	}
}
