/*
 * Downloads one image URL to a file and then shows it in an ImageView. run, which is meant to
 * execute on a worker thread, calls saveImage to stream the HTTP body into dir plus a name taken
 * from the URL, then posts the saved path to handler. handler is bound to the Looper of the
 * constructing thread and reacts only to SUCCE, loading the image for that path through
 * BitmapPool; failures leave the view unchanged. setImageDir must be called before run, because
 * the save path is built from dir.
 */
package com.sysazo.zhuna.tools.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.sysazo.zhuna.tools.BitmapPool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageTask implements Runnable {

	final String tag = "AsyncImageTask";

	/**
	 * Written by saveImage on the worker thread and read later by handleImage on the handler's
	 * thread.
	 */
	private String url;
	private String path;
	private String dir;

	private Context context;

	private ImageView imageView;

	private final int SUCCE = 1;

	private final int FAIL = 2;

	public AsyncImageTask(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void run() {
		Message message;
		if (saveImage()) {
			// Success carries the saved path as message.obj; failure sends a null object.
			message = handler.obtainMessage(SUCCE, path);
		} else {
			message = handler.obtainMessage(FAIL, null);
		}
		handler.sendMessage(message);
	}

	public void setImageDir(String imagedir) {
		this.dir = imagedir;
	}

	public String getImageDir() {
		return this.dir;
	}

	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCE:
				handleImage(msg);
				break;
			}
		}
	};

	/**
	 * 图片处理
	 * 
	 * @param msg
	 */
	private void handleImage(android.os.Message msg) {
		String imgStr = (String) msg.obj;
		if (imgStr != null) {
			// The pool lookup uses the path field rather than the message text; both hold the same
			// value once saveImage has succeeded.
			imageView.setImageBitmap(BitmapPool.getInstance().getImage(path));
		}
	}

	/**
	 * 图片保存
	 * 
	 * @return
	 */
	private boolean saveImage() {
		boolean flag = false;
		OutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			// A read that stalls for five seconds throws, and the IOException catch turns that
			// into a false result.
			conn.setReadTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestMethod("GET");
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Only a 200 reply is saved; any other status leaves flag false and writes no file.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];
				path = this.getPath(url, dir);
				fos = new FileOutputStream(path);
				int size = 0;
				while ((size = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, size);
				}
				flag = true;
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} finally {
			// Flushes and closes the file on every path. The connection is disconnected only after
			// a 200 reply, and IOExceptions raised here are dropped.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					conn.disconnect();
				}
			} catch (IOException e) {

			}
		}
		return flag;
	}

	/**
	 * 获取保存路径
	 * 
	 * @param url
	 * @param dir
	 * @return
	 */
	private String getPath(String url, String dir) {
		int indexA = url.lastIndexOf("/");
		int indexB = url.lastIndexOf(".") > indexA ? url.lastIndexOf(".") : url.length();
		String fileName = "";
		if (indexA != -1 && indexB != -1) {
			fileName = url.substring(indexA + 1, indexB);
		}
		return dir + fileName;
	}
}
