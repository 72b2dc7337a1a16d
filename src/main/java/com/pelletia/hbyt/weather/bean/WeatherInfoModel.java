/*
 * Carries a city's current conditions as strings, together with a list of daily forecasts. Several
 * fields (city, wendu, fengli, shidu, fengxiang, sunrise_1, sunset_1) have setters but no getters
 * here, so in this class only updatetime, aqi, majorPollutants and weather can be read back.
 */
package com.pelletia.hbyt.weather.bean;

import java.util.List;

/**
 * 天气信息
 */
public class WeatherInfoModel {
	private String city;// 城市
	private String updatetime;// 更新时间
	private String wendu;// 温度
	private String fengli;// 风力
	private String shidu;// 湿度
	private String fengxiang;// 风向
	private String sunrise_1;// 日出时间
	private String sunset_1;// 日落时间
	private String aqi;// 空气质量指数
	private String majorPollutants;// 首要污染物
	/**
	 * setWeather stores the reference it is given, so the caller's list and getWeather() share one
	 * instance; the field is null until setWeather is called.
	 */
	private List<ForecastModel> weather;// 天气预报

	public void setCity(String city) {
		this.city = city;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public void setFengli(String fengli) {
		this.fengli = fengli;
	}

	public void setShidu(String shidu) {
		this.shidu = shidu;
	}

	public void setFengxiang(String fengxiang) {
		this.fengxiang = fengxiang;
	}

	public void setSunrise_1(String sunrise_1) {
		this.sunrise_1 = sunrise_1;
	}

	public void setSunset_1(String sunset_1) {
		this.sunset_1 = sunset_1;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public String getMajorPollutants() {
		return majorPollutants;
	}

	public void setMajorPollutants(String majorPollutants) {
		this.majorPollutants = majorPollutants;
	}

	public List<ForecastModel> getWeather() {
		return weather;
	}

	public void setWeather(List<ForecastModel> weather) {
		this.weather = weather;
	}
}
