/*
 * A city held as public id and name fields, both null until assigned.
 */
package com.pelletia.hbyt.weather.bean;

/**
 * 城市
 */
public class WeatherCityModel {
	public String id;
	public String name;
}
