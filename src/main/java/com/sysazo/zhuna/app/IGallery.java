/*
 * A Gallery subclass that adds no behaviour of its own; both constructors pass their arguments
 * straight to the platform Gallery.
 */
package com.sysazo.zhuna.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片浏览用的Gallery
 */
public class IGallery extends Gallery {

	public IGallery(Context context) {
		super(context);
	}

	public IGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
