/*
 * Static helpers that build and show AlertDialogs on a given Context. showDialog and uploadDialog
 * inflate a wait layout into a dialog kept in the shared waitDialog field, which cancelDialog and
 * isDialogShow later read. Each new wait dialog replaces that reference, so only the latest one
 * can be closed through this class. The other helpers show one-off alerts with a single confirm
 * button, and the success alert takes its message from Configs and opens the main screen.
 */
package com.sysazo.zhuna.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;

public class IDialog {
	
	/**
	 * Reassigned by every simple alert and only held as a reference after show().
	 */
	private static AlertDialog.Builder dialog;
	private static AlertDialog successdialog;
	/**
	 * Holds only the most recent wait or upload dialog; earlier ones are no longer reachable from
	 * here.
	 */
	private static AlertDialog waitDialog;
	
	public static void showDialog(Context context) {
		waitDialog = new AlertDialog.Builder(context).create();
		// The context must be an Activity, or this cast and the one on the progress-bar call throw
		// ClassCastException.
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		View myView = factory.inflate(R.layout.wait_view, null);
		((Activity) context).setProgressBarVisibility(true);
		waitDialog.setView(myView);
		waitDialog.show();
	}
	
	// 图片点评的时候上传文件， 自定义一个对话框
	public static void uploadDialog(Context context) {
		waitDialog = new AlertDialog.Builder(context).create();
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		View myView = factory.inflate(R.layout.upload_view, null);
		((Activity) context).setProgressBarVisibility(true);
		waitDialog.setView(myView);
		waitDialog.show();
	}
	
	/**
	 * Does nothing when no wait dialog was ever created or the latest one is already closed.
	 */
	public static void cancelDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}
	
	public static void showNoDataDialog(Context context) {
		
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.nodata);
		// A negative button with a null listener simply dismisses the alert when tapped.
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	
	public static void sumbitFailDialog(Context context) {
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.submitfailfeed);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	
	public static void sumbitSuccessDialog(final Context context) {
		Resources res = context.getResources();
		successdialog = new AlertDialog.Builder(context).create();
		successdialog.setTitle("意见反馈");
		// Appending "" turns the result into a String, so a null result shows as the text "null".
		successdialog.setMessage(Configs.getFeedBack().getResults()+"");
		successdialog.setButton(res.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Opens the main screen from the dialog's context; the calling activity is
						// not finished here.
						Intent in = new Intent();
						in.setClass(context, ZhunaMain.class);
						context.startActivity(in);
					}
				});
		successdialog.show();
	}
	
	public static void showTimeoutDialog(Context context) {
		
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.timeout);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	
	public static void showmapDialog(Context context) {
		
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle("获取地理信息失败，请稍后再试，或使用常规查询中的酒店位置功能!");
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	
	public static void mapTimeoutDialog(Context context) {
		
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.maptimeout);
		dialog.show();
	}
	
	public static boolean isDialogShow(){
		// Reads only the latest wait dialog and needs showDialog or uploadDialog to have run
		// first, since waitDialog starts as null.
		return waitDialog.isShowing();
	}
}
