/*
 * Stores a located area: province, city and district belong to each object, but address, latitude
 * and longitude are static. Any constructor or setter that writes them therefore changes the
 * values that every instance and the static getters see.
 */
package com.obvilix.ctmy.dao;

import java.io.Serializable;

public class AreaInfo implements Serializable {
	/**
	 * 定位所得地址
	 */
	private static String address;
	/**
	 * 省份
	 */
	private String provice;
	/**
	 * 城市
	 */
	private String city;
	/**
	 * 区域
	 */
	private String district;

	/**
	 * 纬度
	 */
	private static double latitude;
	/**
	 * 经度
	 */
	private static double longitude;

	public static String getAddress() {
		return address;
	}

	/**
	 * An instance setter that writes the static address shared by all instances.
	 */
	public void setAddress(String address) {
		AreaInfo.address = address;
	}

	public AreaInfo(String address,double latitude,double longitude)
	{
		AreaInfo.address = address;
		AreaInfo.latitude=latitude;
		AreaInfo.longitude=longitude;
	}

	public AreaInfo(String address,String provice, String city, String district,double latitude,double longitude) {
		this(address,latitude,longitude);
		this.provice = provice;
		this.city = city;
		this.district = district;
	}

	/**
	 * Unlike the other two constructors, this one leaves the static address untouched, so
	 * getAddress keeps whatever was stored before.
	 */
	public AreaInfo(String provice, String city, String district,double latitude,double longitude) {
		this.provice = provice;
		this.city = city;
		this.district = district;
		AreaInfo.latitude = latitude;
		AreaInfo.longitude = longitude;
	}


	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public static double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		AreaInfo.latitude = latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		AreaInfo.longitude = longitude;
	}
}
