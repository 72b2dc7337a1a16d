/*
 * Holds one day of a forecast as plain strings: the date, the high and low temperature, and
 * separate weather type, wind direction and wind strength for daytime and night. Each field is
 * written and read only through its own setter and getter, with no parsing or checks, so the text
 * that was supplied is kept exactly as given.
 */
package com.pelletia.hbyt.weather.bean;

/**
 * 一天的天气预报
 */
public class ForecastModel {
	/**
	 * All nine fields stay null until their setter is called.
	 */
	private String date;// 日期
	private String high;// 最高温度
	private String low;// 最低温度
	private String typeDay;// 白天天气
	private String fxDay;// 白天风向
	private String flDay;// 白天风力
	private String typeNight;// 夜间天气
	private String fxNight;// 夜间风向
	private String flNight;// 夜间风力

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getTypeDay() {
		return typeDay;
	}

	public void setTypeDay(String typeDay) {
		this.typeDay = typeDay;
	}

	public String getFxDay() {
		return fxDay;
	}

	public void setFxDay(String fxDay) {
		this.fxDay = fxDay;
	}

	public String getFlDay() {
		return flDay;
	}

	public void setFlDay(String flDay) {
		this.flDay = flDay;
	}

	public String getTypeNight() {
		return typeNight;
	}

	public void setTypeNight(String typeNight) {
		this.typeNight = typeNight;
	}

	public String getFxNight() {
		return fxNight;
	}

	public void setFxNight(String fxNight) {
		this.fxNight = fxNight;
	}

	public String getFlNight() {
		return flNight;
	}

	public void setFlNight(String flNight) {
		this.flNight = flNight;
	}
}
