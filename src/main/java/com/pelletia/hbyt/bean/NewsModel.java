/*
 * Holds one news title string, null until setNewsTitle is called.
 */
package com.pelletia.hbyt.bean;

/*
 * 资讯咨询数据类
 */
public class NewsModel{
	
	private String newsTitle;

	public NewsModel() {
		setNewsTitle(newsTitle);
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

}
