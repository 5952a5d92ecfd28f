// Stand-in for the Mapbar map SDK (com.mapbar.android.maps): keeps a MapView's centre and zoom.
package com.mapbar.android.maps;

public class MapController {

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	/**
	 * This stub moves at once, where the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.invalidate();
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
