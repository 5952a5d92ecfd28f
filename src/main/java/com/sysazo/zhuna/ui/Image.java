/*
 * Full-screen viewer that decodes the image file whose path arrives in the "picture" extra and
 * plays a scale animation on it. It also reports resume and pause to the MobclickAgent analytics
 * SDK.
 */
package com.sysazo.zhuna.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;

public class Image extends MyActivity {
	private ImageView images = null;
	private Animation myAnimation = null;
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.imageview);
		images = (ImageView) findViewById(R.id.images);
		
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
		// Keeps the view at the animation's final scale instead of snapping back when it ends.
		myAnimation.setFillAfter(true);
		Bundle bl = this.getIntent().getExtras();
		if (null != bl && null != bl.getString("picture")) {
			// decodeFile returns null for a missing or undecodable file, which leaves the view
			// blank.
			images.setImageBitmap(BitmapFactory.decodeFile(bl.getString("picture")));
			images.startAnimation(myAnimation);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
