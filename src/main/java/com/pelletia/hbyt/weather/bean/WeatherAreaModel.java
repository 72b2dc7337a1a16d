/*
 * A district held as two public fields, both null until assigned.
 */
package com.pelletia.hbyt.weather.bean;

/**
 * 区县，code为天气接口的城市代码
 */
public class WeatherAreaModel {
	public String code;
	public String name;
}
