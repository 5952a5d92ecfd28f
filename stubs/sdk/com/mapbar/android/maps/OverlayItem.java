// Stand-in for the Mapbar map SDK (com.mapbar.android.maps): one item of an ItemizedOverlay.
package com.mapbar.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	/**
	 * This stub drops the title and snippet, which the SDK item keeps.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
