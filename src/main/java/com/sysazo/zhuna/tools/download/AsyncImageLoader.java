/*
 * Loads one picture into an ImageView off the UI thread, using a file cache under
 * FileUtils.SYSTEMPATH. loadImage starts a worker thread that either decodes the cached file or
 * downloads, decodes and caches the picture, then posts the Bitmap to handler. handler runs on the
 * Looper of the thread that constructed the loader, so the loader should be created on the UI
 * thread. temp chooses whether the result becomes the view's image or its background, with a
 * loading drawable shown on failure.
 */
package com.sysazo.zhuna.tools.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.BitmapPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader {

	/**
	 * Set by the worker thread to the cache file path; until then getPath returns an empty string
	 * or whatever setPath stored.
	 */
	private String path = "";
	private ImageView imageView;
	private String url = "";
	private String imageDir = "downloadimg/";
	/**
	 * 0 sets the view's image content; any other value sets its background.
	 */
	private int temp = 0;
	private static final int OK = 1;
	private static final int FAIL = 2;

	public AsyncImageLoader(ImageView imageView, String url, int temp) {
		this.imageView = imageView;
		this.url = url;
		this.temp = temp;
	}

	public void loadImage() {

		Thread thread = new Thread() {
			public void run() {
				Bitmap bitmap = null;
				// The cache name is the text after the last slash, so URLs that end in the same
				// file name share one cache file.
				String picName = url.substring(url.lastIndexOf("/") + 1);
				path = FileUtils.SYSTEMPATH + imageDir + picName;
				File file = new File(path);
				if (!file.exists()) {
					try {
						
						// mkdirs also creates any missing parent directories of the cache folder.
						File dir=new File(FileUtils.SYSTEMPATH + imageDir);
						if(!dir.exists()){
							dir.mkdirs();
						}
						// The empty file is created before downloading. If no bitmap results,
						// including when the swallowed exceptions below occur, the file is deleted
						// so the next call downloads again instead of finding a file.
						file.createNewFile();
						URL urlImg = new URL(url);
						HttpURLConnection urlConnection = (HttpURLConnection) urlImg
								.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.connect();
						InputStream inputStream = urlConnection
								.getInputStream();
						if (inputStream != null) {
							bitmap = BitmapFactory.decodeStream(inputStream);
							if (bitmap != null) {
								BufferedOutputStream out = new BufferedOutputStream(
										new FileOutputStream(file));
								// The cached copy is re-encoded as JPEG at quality 100 rather than
								// saved as the downloaded bytes. The bitmap is also added to
								// BitmapPool under its URL.
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, out);
								out.close();
								BitmapPool.getInstance().addBitmap(url, bitmap);
							}
						}
					} catch (MalformedURLException e) {
					} catch (IOException e) {
					}
					if (bitmap == null) {
						file.delete();
					}
				} else {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Cached files are decoded at half width and half height, a quarter of the
					// pixels, while freshly downloaded ones are shown at full size.
					opt.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(path, opt);
				}
				// The bitmap travels as message.obj, and what (OK or FAIL) tells the handler which
				// branch to take.
				Message message = null;
				if (bitmap != null) {
					message = handler.obtainMessage(OK, bitmap);
				} else {
					message = handler.obtainMessage(FAIL, bitmap);
				}
				handler.sendMessage(message);

			};
		};

		thread.start();
	}

	/**
	 * An anonymous Handler bound to the constructing thread's Looper, so handleMessage touches
	 * imageView on that thread.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		public void handleMessage(android.os.Message message) {
			if (temp == 0) {
				switch (message.what) {
				case OK:
					imageView.setImageBitmap((Bitmap) message.obj);
					break;
				case FAIL:
					imageView.setImageResource(R.drawable.loading);
					break;
				}
			} else {
				switch (message.what) {
				case OK:
					imageView.setBackgroundDrawable(new BitmapDrawable(
							(Bitmap) message.obj));
					break;
				case FAIL:
					imageView.setBackgroundResource(R.drawable.loading);
					break;
				}
			}
		};
	};

	public String getPath() {
		return path;
	}

	/**
	 * loadImage's worker thread overwrites this, so a value set here lasts only until the next
	 * load runs.
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
