/*
 * Holds an album's name, its image items, and a count starting at zero.
 */
package com.pelletia.hbyt.weibo.bean;

import java.util.List;

/**
 * 相册实体
 *
 */
public class ImageAlbum {
	public int count = 0;
	public List<ImageItem> imageList;
	public String albumName;
	
}
