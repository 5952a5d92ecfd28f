// Stand-in for the Mapbar map SDK (com.mapbar.android.maps): GeoPoints to view pixels around the map centre, and back.
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerMicrodegree() {
		// One linear scale serves both axes, without the Mercator stretch of latitude that the
		// SDK's tiled map uses.
		return 256 * Math.pow(2, mapView.getController().getZoom()) / 360 / 1E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getController().getCenter();
		double scale = pixelsPerMicrodegree();
		out.x = mapView.getWidth() / 2
				+ (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = mapView.getHeight() / 2
				- (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getController().getCenter();
		double scale = pixelsPerMicrodegree();
		int lat = center.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / scale);
		int lon = center.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / scale);
		return new GeoPoint(lat, lon);
	}
}
