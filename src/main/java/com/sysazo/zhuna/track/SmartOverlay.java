/*
 * Map overlay that paints its own markers for a list of NodeInfo entries instead of relying on the
 * base class's item drawing. Each draw projects every node's coordinate into a shared list of
 * screen Points, then paints a centered marker bitmap with a price label and, if present, a
 * thumbnail above it. Touch handling reads those same cached Points, so taps are matched against
 * positions from the most recent draw. A tap on a thumbnail or marker is reported to an
 * OverlayClickListener with the node's coordinate and index.
 */
package com.sysazo.zhuna.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;
import com.sysazo.zhuna.tools.Configs;

import java.util.ArrayList;
import java.util.List;

/**
 * 自绘覆盖物类 可自定义覆盖物样式 点击覆盖物返回相应的位置
 */
public class SmartOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Items fed to the base class through createItem and size; they are kept separately from
	 * beanList, which drives the custom drawing and tap tests.
	 */
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	private List<NodeInfo> beanList; // 数据信封

	private List<Point> pointList;

	private OverlayClickListener onOverlayClickListener;

	/**
	 * Pixel gap between the marker and the thumbnail above it; it also pads both tap rectangles.
	 */
	private int offset = 10;

	/**
	 * One Point is allocated per node here and reused on every draw and tap test; a null beanList
	 * leaves pointList empty, so nothing is drawn or hit.
	 */
	public SmartOverlay(Context context, Drawable defaultMarker,
			List<NodeInfo> beanList) {
		super(defaultMarker);

		this.beanList = beanList;
		pointList = new ArrayList<Point>();
		if (beanList != null) {
			for (int i = 0; i < beanList.size(); i++) {
				Point point = new Point();

				pointList.add(point);
			}
		}

	}

	/** 向覆盖物列表中添加overlay，最新添加的覆盖物将直接呈现在mapView中 */
	public void addOverlay(OverlayItem overlayItem) {

		items.add(overlayItem);

		// Calling populate after each add makes the base class re-read size and createItem so the
		// new item appears.
		populate();
	}

	/** 清除overlay */
	public void Clear() {
		items.clear();
	}

	@Override
	protected OverlayItem createItem(int i) {

		return items.get(i);
	}

	@Override
	public int size() {

		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Passing false instead of the given flag means the base class never draws a shadow pass.
		super.draw(canvas, mapView, false);

		/**
		 * Converts GeoPoints to Pixels.
		 */
		Projection projection = mapView.getProjection();

		/** 通过geoPoint将覆盖物来指定位置 */
		if (beanList != null) {
			// Projection must come first: drawMark, drawThumb and later tap tests all read the
			// Point filled here.
			for (int i = 0; i < beanList.size(); i++) {
				projection.toPixels(beanList.get(i).getGeoPoint(),
						pointList.get(i));

				drawMark(canvas, i);

				drawThumb(canvas, i);
			}
		}

	}

	/**
	 * Draws the item to the canvas, at the center of the given point. 将覆盖物画出，这里可以进行自定义覆盖物
	 */
	private void drawMark(Canvas canvas, int i) {

		/**
		 * 设置画笔属性
		 */
		Paint paintCircle = new Paint();
		paintCircle.setAntiAlias(true);

		if (beanList != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) beanList.get(i)
					.getNodeMarker();

			Paint paintText = new Paint();
			if (bitmapDrawable != null) {
				// Centers the marker bitmap on the projected point; for a 40x40 marker at
				// (100,200) the bitmap's top-left is (80,180).
				canvas.drawBitmap(bitmapDrawable.getBitmap(),
						pointList.get(i).x
								- beanList.get(i).getNodeMarker()
										.getIntrinsicWidth() / 2,
						pointList.get(i).y
								- beanList.get(i).getNodeMarker()
										.getIntrinsicHeight() / 2, paintCircle);
				// When Configs reports positive X and Y, the last node's price sits 60 px below
				// the marker's top edge instead of 30; with a 40 px marker at y=200 the baseline
				// is 240 rather than 210. Text starts 5 px right of the marker's left edge.
				if(Configs.getX()>0.0 && Configs.getY()>0.0){
					if (i==beanList.size()-1) {
						paintText.setColor(Color.WHITE);
						paintText.setTextSize(23f);
						canvas.drawText(beanList.get(i).getPrice(),
								pointList.get(i).x
								- beanList.get(i).getNodeMarker()
								.getIntrinsicWidth() / 2+5, pointList.get(i).y
								- beanList.get(i).getNodeMarker()
								.getIntrinsicHeight() / 2 + 60, paintText);
					}else{
						paintText.setColor(Color.WHITE);
						paintText.setTextSize(23f);
						canvas.drawText(beanList.get(i).getPrice(),
								pointList.get(i).x
										- beanList.get(i).getNodeMarker()
												.getIntrinsicWidth() / 2+5, pointList.get(i).y
										- beanList.get(i).getNodeMarker()
												.getIntrinsicHeight() / 2 + 30, paintText);
					}
				}else{
					paintText.setColor(Color.WHITE);
					paintText.setTextSize(23f);
					canvas.drawText(beanList.get(i).getPrice(),
							pointList.get(i).x
									- beanList.get(i).getNodeMarker()
											.getIntrinsicWidth() / 2+5, pointList.get(i).y
									- beanList.get(i).getNodeMarker()
											.getIntrinsicHeight() / 2 + 30, paintText);
				}

			}
		}
	}

	private void drawThumb(Canvas canvas, int i) {
		/**
		 * 设置画笔属性
		 */
		Paint paintThumb = new Paint();
		paintThumb.setAntiAlias(true);

		if (beanList != null && beanList.get(i).getThumbIcon() != null) {
			// Horizontally centers the thumbnail on the node's point.
			int left = pointList.get(i).x
					- beanList.get(i).getThumbIcon().getWidth() / 2;

			int nodemarkerHeight = 0;
			if (beanList.get(i).getNodeMarker() != null) {
				nodemarkerHeight = beanList.get(i).getNodeMarker()
						.getIntrinsicHeight();
			}

			// Places the thumbnail's bottom edge offset pixels above the marker's top edge; for a
			// 30 px thumbnail, 40 px marker, offset 10 and y=200, top is 140 and the bottom 170,
			// 10 px above the marker top at 180.
			int top = pointList.get(i).y
					- beanList.get(i).getThumbIcon().getHeight()
					- nodemarkerHeight / 2 - offset;
			canvas.drawBitmap(beanList.get(i).getThumbIcon(), left, top,
					paintThumb);
		}
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {

		return super.onTap(geoPoint, mapView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {

		if (mapView == null) {
			return false;
		} else {
			// Only a finger lift within 200 ms of the press counts as a tap; longer presses such
			// as drags are not tested against the markers.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				if (event.getEventTime() - event.getDownTime() < 200) {
					/** 判断点击点是否在overlay上 */
					dealTab(event);
				}
				break;
			}

			// The event always goes on to the base class, so map gestures keep working whether or
			// not a node was hit.
			return super.onTouchEvent(event, mapView);
		}

	}

	private void dealTab(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (pointList != null) {
			Point point;
			// Stops at the first node that reports a hit, so when shapes overlap the lower index
			// wins. A node with a thumbnail is tested only on its thumbnail-plus-marker area, not
			// on the marker alone.
			for (int i = 0; i < pointList.size(); i++) {
				point = pointList.get(i);

				if (beanList.get(i).getThumbIcon() != null) // 在缩略图上
				{
					if (tabThumbIcon(x, y, point, i)) {
						break;
					}
				} else {
					if (beanList.get(i).getNodeMarker() != null) {
						if (tabMarkIcon(x, y, point, i)) {
							break;
						}
					}
				}

			}
		}
	}

	/**
	 * 最小包围矩区域点击判断
	 * 
	 * @param x
	 *            绝对坐标
	 * @param y
	 *            绝对坐标
	 * @param point
	 *            覆盖物位置的像素坐标
	 * @param i
	 *            点在list中的位置
	 */
	private boolean tabThumbIcon(int x, int y, Point point, int i) {
		boolean tab = false;
		int pointX = pointList.get(i).x;
		// Hit box is centered half a thumbnail height plus half the offset above the point; with
		// thumbnail height 30, marker 40 and offset 10 the center is 20 px up and the box is 80 px
		// tall, spanning from the thumbnail's top to the marker's bottom.
		int pointY = pointList.get(i).y
				- beanList.get(i).getThumbIcon().getHeight() / 2 - offset / 2;



		int width = beanList.get(i).getThumbIcon().getWidth();
		int nodemarkerHeight = 0;
		
		if(beanList.get(i).getNodeMarker() !=null)
		{
			nodemarkerHeight = beanList.get(i).getNodeMarker().getIntrinsicHeight();
		}

		int height = beanList.get(i).getThumbIcon().getHeight()
				+ nodemarkerHeight + offset;

		// Doubling the distance from the center and comparing with the full width or height is a
		// half-extent test without division.
		int deltaX = Math.abs(x - pointX) * 2;
		int deltaY = Math.abs(y - pointY) * 2;

		// A hit is only reported, and the loop only stops, when a listener is set.
		if (deltaX <= width && deltaY <= height && onOverlayClickListener != null) {
			onOverlayClickListener.onOverlayClick(beanList.get(i).getGeoPoint(),
					i);
			tab = true;

		}

		return tab;
	}

	private boolean tabMarkIcon(int x, int y, Point point, int i) {
		boolean tab = false;

		if ( beanList.get(i).getNodeMarker() == null) {
			return tab;
		}

		// Box centered on the point, marker size plus offset; a 32 px marker with offset 10
		// accepts taps up to 21 px away on each axis.
		int width = beanList.get(i).getNodeMarker().getIntrinsicWidth()
				+ offset;
		int height = beanList.get(i).getNodeMarker().getIntrinsicHeight()
				+ offset;

		int deltaX = Math.abs(x - point.x) * 2;
		int deltaY = Math.abs(y - point.y) * 2;

		if (deltaX <= width && deltaY <= height && onOverlayClickListener != null) {
			onOverlayClickListener.onOverlayClick(beanList.get(i).getGeoPoint(),
					i);
			tab = true;

		}

		return tab;
	}

	@Override
	protected boolean onTap(int i) {

		return super.onTap(i);
	}

	public void setOnOverlayClickListener(
			OverlayClickListener onOverlayClickListener) {
		this.onOverlayClickListener = onOverlayClickListener;
	}

	public OverlayClickListener getOnOverlayClickListener() {
		return onOverlayClickListener;
	}

	/**
	 * 点击事件响应接口
	 */
	public interface OverlayClickListener {
		/**
		 * 点击事件
		 * 
		 * @param geoPoint
		 *            地图坐标
		 * @param i
		 *            点在list中的位置
		 */
		void onOverlayClick(GeoPoint geoPoint, int i);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

}
