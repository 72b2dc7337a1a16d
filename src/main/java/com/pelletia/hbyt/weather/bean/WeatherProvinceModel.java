/*
 * A province with a public id and name and a mutable list of its cities that starts empty.
 */
package com.pelletia.hbyt.weather.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份
 */
public class WeatherProvinceModel {
	public String id;
	public String name;
	public List<WeatherCityModel> citys = new ArrayList<WeatherCityModel>();

	@Override
	public String toString() {
		// Reports only the number of cities, not their contents.
		return "WeatherProvinceModel [id=" + id + ", name=" + name + ", citys=" + citys.size() + "]";
	}
}
