/*
 * Builds folder paths under the external storage root, writes text files, lists files by suffix
 * and name fragment, names files by timestamp and deletes image and thumbnail pairs. getFolderPath
 * joins the storage root, the app folder string resource and a subfolder chosen by type, and
 * creates the folder if it is missing. getPathOfName and getBitmapOfFileName build on the image
 * folder from getFolderPath. listFiles filters a directory and hands the result to sortList, so
 * files come back newest first. The two delete methods remove a file and then its counterpart,
 * found by swapping the Thumbnail and Image resource strings in the path.
 */
package com.renvoria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cheshang8.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileOperateUtil {
	public static final String TAG = "FileOperateUtil";
	public static final int ROOT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_TEXT = 4;
	public static final int TYPE_ERR = 5;
	public static final int TYPE_Cache = 6;

	/**
	 * Writes the string's bytes in the platform default charset and replaces any existing file;
	 * any exception, such as a missing parent directory or null input, gives false instead of
	 * being thrown.
	 */
	public static boolean textWrite(String serPath,String strings)
	{
		// Try-with-resources closes the stream even when the write fails.
		try (FileOutputStream fileOutputStream = new FileOutputStream(serPath)) {
			fileOutputStream.write(strings.getBytes());
			fileOutputStream.flush();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/*
	 * 获取SDCARD卡路径
	 */
	public static String getSDCard() {
		File file = Environment.getExternalStorageDirectory();
		return file.getPath();
	}
	public static String getSDTemp() {
		
		// The temp folder sits directly under the storage root, not inside the app folder, and is
		// not created here.
		return getSDCard()+File.separator+"solvolinTmp";
		
	}
	/*
	 * 根据文件类型获取存储路径，目录不存在时创建
	 */
	public static String getFolderPath(Context context, int type) {
		StringBuffer path = new StringBuffer();
		path.append(getSDCard());

		path.append(File.separator);

		path.append(context.getString(R.string.app_sdcard));

		path.append(File.separator);
		// ROOT and any unknown type append nothing, so the path ends with a separator and names
		// the app folder itself.
		switch (type) {
		case TYPE_IMAGE:
			path.append(context.getString(R.string.Image));
			break;
		
		case TYPE_VIDEO:
			path.append(context.getString(R.string.Video));
			break;
		case TYPE_TEXT:
			path.append("Text");
			break;
		case TYPE_ERR:
			path.append("Err");
			break;
		case TYPE_Cache:
			path.append("Cache");
			break;

		default:
			break;
		}
		String filePath = path.toString();
		File file = new File(filePath);
		// The mkdirs result is ignored, so the path is returned even if the folder could not be
		// created.
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}
	public static String getPathOfName(Context context, String name){
		// The name is appended as given, so it must carry its own extension; this call also
		// creates the image folder.
		String filePath=getFolderPath(context,TYPE_IMAGE);
		filePath =filePath+File.separator+name;
		return filePath;
	}
	public static Bitmap getBitmapOfFileName(Context context, String name){
		// decodeFile gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getPathOfName(context, name));
	}
	public static Bitmap getBitmapOfFilePath(String filePath){
		return BitmapFactory.decodeFile(filePath);
	}


	/**
	 * 列出文件目录下的所有文件
	 * @param filePath
	 * @param type type代表后缀名,condition是含有该字段的文件名
	 */
	public static List<File> listFiles(String filePath, final String type, final String condition) {
		return listFiles(new File(filePath), type, condition);
	}
	public static List<File> listFiles(String filePath, final String type) {
		return listFiles(new File(filePath), type, null);
	}

	/**
	 * 列出文件目录下的所有文件
	 * @param file
	 * @param type type代表后缀名,condition是含有该字段的文件名
	 */
	public static List<File> listFiles(File file, final String type, final String condition) {
		// Stays null, not an empty list, when the argument is null, missing, not a directory or
		// cannot be listed, so callers must check for null; an empty directory gives an empty
		// list.
		List<File> fileList = null;
		if (file != null) {
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							// A null or empty condition means suffix-only matching; with condition
							// "abc" and type ".jpg", "x_abc.jpg" passes and "abc.png" does not,
							// and both checks are case-sensitive.
							if(condition!=null&&!condition.equals("")){
								return filename.contains(condition)
										&& filename.endsWith(type);
							}else{
								return filename.endsWith(type);
							}
							
						}
					});
					if (files != null) {
						fileList = new ArrayList<File>(Arrays.asList(files));
						// Passing false puts the most recently modified files first.
						sortList(fileList, false);

					}
				}
			}
		}
		return fileList;
	}

	/**
	 * 文件排序
	 * @param fileList
	 * @param asc 是否升序
	 */
	public static void sortList(List<File> fileList, final boolean asc) {
		//按文件更新时间排序
		Collections.sort(fileList, new Comparator<File>() {
			//实现内部接口  Comparator 继而实现其内部方法compare()
			public int compare(File objA, File objB) {
				int rst = 0;
				// With asc true the older file sorts first; equal times give 0, and
				// Collections.sort keeps such files in their listed order.
				if (objA.lastModified() > objB.lastModified()) {
					rst = asc ? 1 : -1;
				} else if (objA.lastModified() == objB.lastModified()) {
					rst = 0;
				} else {
					rst = asc ? -1 : 1;
				}
				return rst;
			}
		});
	}
	/**
	 * 创建文件名，以yyyyMMddHHmmss为文件名，type为后缀名，如.jpg
	 * @param type
	 * @return
	 */
	public static String createFileNmae(String type) {
		// The name resolves only to the second, so two names made in the same second are
		// identical.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String name = format.format(new Date());
		// "jpg" becomes ".jpg", while ".jpg" is kept as it is.
		if(!type.startsWith("."))
		type = "."+type;
		name += type;
		return name;
	}
	/**
	 * If the thumbnail is missing, nothing is deleted; otherwise every occurrence of the Thumbnail
	 * string in the path becomes the Image string, and the result reports only the last delete
	 * tried.
	 */
	public static boolean deleteThumbFile(String filePath,Context c){
		boolean success = false;
		File file = new File(filePath);
		if(!file.exists()){
			return success;
		}
		success = file.delete();
		filePath=filePath.replace(c.getString(R.string.Thumbnail), c.getString(R.string.Image));
		file = new File(filePath);
		if(!file.exists()){
			return success;
		}
		success = file.delete();
		return success;
	}
	/**
	 * The mirror of deleteThumbFile: the image goes first, then the path with Image swapped for
	 * Thumbnail.
	 */
	public static boolean deleteSourceFile(String filePath,Context c){
		boolean success = false;
		File file = new File(filePath);
		if(!file.exists()){
			return success;
		}
		success = file.delete();
		filePath=filePath.replace(c.getString(R.string.Image), c.getString(R.string.Thumbnail));
		file = new File(filePath);
		if(!file.exists()){
			return success;
		}
		success = file.delete();
		return success;
	}
}
