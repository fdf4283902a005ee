/*
 * Static helpers that share no state. They format a chat timestamp relative to the current day,
 * copy text to the clipboard with a toast, strip whitespace, detect emoji by code point, and ask
 * the media scanner to look at external storage.
 */
package com.solvolin.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LibraryUtils {

	/**
	 * 聊天时间：今天只显示时分，昨天显示“昨天 时分”，今年显示月日时分，更早显示年月日。
	 * 不是 13 位的时间戳先补齐或截成 13 位（毫秒）。
	 */
	public static String formatDateBackShow(long time) {
		String timeS = "" + time;
		if (timeS.length() != 13) {
			if (timeS.length() < 13) {
				// Padding and then cutting to 13 digits turns a 10-digit seconds value into
				// milliseconds by appending three zeros. A value longer than 13 digits keeps only
				// its first 13.
				timeS += "0000000000000";
			}
			time = Long.parseLong(timeS.substring(0, 13));
		}
		Date date = new Date(time);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else {
			// This is the day difference within one year: 0 means today, 1 means yesterday, and
			// anything else, including a later day, shows month and day.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				pattern = "HH:mm";
			} else if (days == 1) {
				pattern = "昨天 HH:mm";
			} else {
				pattern = "MM-dd HH:mm";
			}
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 复制到剪贴板 */
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", content));
		Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
	}

	/** 去掉所有空白：空格、制表符、回车和换行 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("\\s", "");
	}

	/** 是否含有表情符号 */
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		// Stepping by charCount walks whole code points, so a supplementary character is tested
		// once as its full value, not as two surrogates.
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** 让媒体库重新扫描存储卡，好让相册里看到新图片 */
	public static void SendMediaMounted(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(Environment.getExternalStorageDirectory()));
		activity.sendBroadcast(intent);
	}
}
