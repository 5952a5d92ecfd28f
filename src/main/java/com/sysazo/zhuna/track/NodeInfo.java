/*
 * Mutable holder pairing a map library GeoPoint with a Drawable marker, a price string and a
 * Bitmap field.
 */
package com.sysazo.zhuna.track;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mapbar.android.maps.GeoPoint;

/**
 * 地图上一个标注点的信息
 */
public class NodeInfo {

	/**
	 * The point, marker and price each have a getter and setter pair; thumbIcon has only a getter.
	 */
	private GeoPoint geoPoint;
	private Drawable nodeMarker;
	private String price;
	private Bitmap thumbIcon;

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public Drawable getNodeMarker() {
		return nodeMarker;
	}

	public void setNodeMarker(Drawable nodeMarker) {
		this.nodeMarker = nodeMarker;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Bitmap getThumbIcon() {
		return thumbIcon;
	}
}
