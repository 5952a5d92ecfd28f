/*
 * Base for screens that must close together. onCreate(Bundle) runs the subclass hook, then
 * registers a receiver for the package name plus .ExitListenerReceiver, and onDestroy unregisters
 * it. When that action is broadcast, each live subclass finishes itself, tries to delete the image
 * folder and resets the address in Configs.
 */
package com.sysazo.zhuna.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sysazo.zhuna.tools.Configs;

import java.io.File;

public abstract class MyActivity extends Activity
{
	/**
	 * 接受推出广播
	 */
	ExitListenerReceiver exitre;

	/**
	 * 子类的初始化回调，在注册退出监听之前调用
	 */
	public abstract void onCreate();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The hook runs before RegListener, so the exit receiver is not yet registered while a
		// subclass sets up.
		onCreate();
		RegListener();
	}

	/**
	 * 监听可能发出的退出广播
	 */
	public void RegListener(){

		exitre = new ExitListenerReceiver();

		IntentFilter intentfilter = new IntentFilter();

		intentfilter.addAction(getPackageName() + "." + "ExitListenerReceiver");
		registerReceiver(exitre, intentfilter);

	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(exitre);
		super.onDestroy();
	}

	/**
	 * 关闭所有activitiy的广播
	 * 
	 */
	class ExitListenerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			MyActivity.this.finish();
			
			// File.delete removes a directory only when it is empty. Every receiving activity
			// repeats this step.
			String strImagePath = "/data/data/com.sysazo.zhuna/loadimages";
			File file = new File(strImagePath);
			if(file.exists()){
				file.delete();
			}
			Configs.setAddress("无法获取地理信息");
		}
		
	}
}
