/*
 * Adapter over a list of image URL strings, in which each grid cell is an ImageView tagged with
 * its URL, shows the loading drawable, and starts an AsyncImageLoader for that URL. The list is
 * held by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.sysazo.zhuna.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 酒店照片缩略图（GridView）的适配器，按小图地址异步加载
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not contain null entries: getView calls url.equals on each entry.
	 */
	private ArrayList<String> images;

	public ImageAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String url = images.get(position);
		// 已在显示（或下载）同一张图的视图直接返回，避免重复下载
		if (convertView != null && url.equals(convertView.getTag())) {
			return convertView;
		}
		// 不复用显示别的图的视图：它的下载可能还没结束，结束后会把旧图设上去
		ImageView imageView = new ImageView(context);
		// 85 dp converted to pixels and truncated; at a density of 1.5 this gives 127 (from
		// 127.5).
		int size = (int) (85 * context.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new GridView.LayoutParams(
				GridView.LayoutParams.MATCH_PARENT, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.loading);
		// This tag is what the reuse check above compares against the URL.
		imageView.setTag(url);
		new AsyncImageLoader(imageView, url, 0).loadImage();
		return imageView;
	}
}
