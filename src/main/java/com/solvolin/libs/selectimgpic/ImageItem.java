/*
 * Describes one image: its id, its thumbnail and full file paths, and whether it is currently
 * selected.
 */
package com.solvolin.libs.selectimgpic;

import java.io.Serializable;

public class ImageItem implements Serializable
{
	public String	imageId;	// id 

	public String	thumbnailPath;	// 图片缩略图sd地址

	public String	imagePath;	// 图片的真实sd地址

	public boolean	isSelected	= false;
}
