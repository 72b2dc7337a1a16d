/*
 * Serializable record of one photo's id, thumbnail path and full path, with a selection flag that
 * starts false.
 */
package com.pelletia.hbyt.weibo.bean;

import java.io.Serializable;

/**
 * 照片实体
 *
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
