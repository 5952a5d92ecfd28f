/*
 * Draws a connected line through a list of map coordinates on top of a map view, with a
 * round-capped, anti-aliased stroke whose color and width the two setters change. On every draw
 * the coordinates are projected to screen pixels with the map's current projection, so the line
 * follows panning and zooming.
 */
package com.sysazo.zhuna.track;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class LineOverlay extends Overlay {

	private List<GeoPoint> geoPointList;

	private List<Point> pointList;

	private int pathColor = Color.RED;

	private int pathWidth = 5;

	/**
	 * Keeps the caller's list and makes one reusable Point per coordinate; drawPath indexes both
	 * lists by the same position, so the coordinate list must not grow after construction.
	 */
	public LineOverlay(List<GeoPoint> geoPoints) {
		geoPointList = geoPoints;

		pointList = new ArrayList<Point>();
		for (int i = 0; i < geoPointList.size(); i++) {
			Point point = new Point();

			pointList.add(point);
		}

	}

	public void setPathColor(int color) {
		pathColor = color;
	}

	public void setPathWidth(int width) {
		pathWidth = width;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		drawPath(canvas, mapView);
	}

	private void drawPath(Canvas canvas, MapView mapView) {
		Paint paint = new Paint();
		paint.setColor(pathColor);
		paint.setDither(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(pathWidth);
		paint.setAntiAlias(true);

		Projection projection = mapView.getProjection();

		Path path = new Path();
		for (int i = 0; i < geoPointList.size(); i++) {
			// Overwrites the cached Point with this frame's pixel position rather than allocating
			// a new one each draw.
			projection.toPixels(geoPointList.get(i), pointList.get(i));

			// The first point starts the path and every later point extends it with a straight
			// segment; an empty list gives an empty path, so nothing is drawn.
			if (i == 0) {
				path.moveTo(pointList.get(i).x, pointList.get(i).y);
			}
			path.lineTo(pointList.get(i).x, pointList.get(i).y);
		}


		canvas.drawPath(path, paint);

	}

}
