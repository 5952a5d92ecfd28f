/*
 * Runs on its own thread to upload one picture as a multipart/form-data POST, then reports the
 * outcome through broadcast intents. run opens the connection and writes the part header. It then
 * reads the picture twice through the ContentResolver, first for its dimensions and then
 * downsampled, recompresses it as JPEG into the body and closes the boundary. The server's reply
 * is parsed into an UploadMessage and stored through Configs before THREAD_OVER is broadcast, so
 * receivers can read the stored message. THREAD_FAIL is broadcast when an I/O, protocol or XML
 * parsing error is caught.
 */
package com.sysazo.zhuna.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sysazo.zhuna.domain.UploadMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ImageUpload extends Thread {

	private String uploadUrl;
	private ContentResolver resolver;
	private String fileName;
	private String pictureUrl;
	private Context context;

	private UploadMessage uploadMessage = null;

	/**
	 * The path argument is later parsed as a Uri and opened with resolver. fileName is written
	 * verbatim as the filename of the uploadfile form part. context is used only to send
	 * broadcasts.
	 */
	public ImageUpload(String uploadUrl, ContentResolver resolver,
			String fileName, String path, Context context) {
		this.uploadUrl = uploadUrl;
		this.resolver = resolver;
		this.fileName = fileName;
		this.pictureUrl = path;
		this.context = context;
	}

	// 上传成功
	public static final String THREAD_OVER = "thread_over";
	// 上传失败
	public static final String THREAD_FAIL = "thread_fail";
	private static final String UPLOAD_PICTURE = "upload_picture";	
	// 上传失败
	private static final String UPLOAD_FAIL = "upload_fail";
	
	/**
	 * Kept as a field so the finally block in run can disconnect it whichever way run ends.
	 */
	HttpURLConnection con;
	
	/**
	 * Broadcast action used when the picture is rejected or cannot be decoded; a reason message is
	 * stored through Configs before it is sent.
	 */
	public static final String UPLOAD_REFUSED = "thread_over1";

	@Override
	public void run() {
		String end = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one named in the Content-Type header. Each part starts with
		// two hyphens plus the boundary, and the body ends with the boundary wrapped in two
		// hyphens on both sides.
		String boundary = "*****";
		try {
			URL url = new URL(uploadUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			// 请求正文信息
			// 构造 DataOutputStream 流
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Part header: the opening boundary line, then a Content-Disposition naming the field
			// uploadfile, then a blank line that separates the headers from the raw image bytes.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data;"
					+ "name=\"uploadfile\";filename=\"" + fileName + "\""
					+ end);
			ds.writeBytes(end);

			// 是你需要的图片路径
			InputStream is = resolver.openInputStream(Uri.parse(pictureUrl
					.toString()));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bp = null;
			if (is != null) {
				// available() is the byte count readable without blocking, and it serves here as
				// the size estimate for the limit check.
				int size=is.available();
				if(size>1024*1024*1024){//1G=1024M*1024k*1024b
					UploadMessage message = new UploadMessage();
					message.setMsg("上传图片尺寸不能超过5M,请重新选择照片!");
					Configs.setUploadMessage(message);
					sendIntent(UPLOAD_REFUSED);
				} else {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// 只读取图片尺寸
					opt.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and
					// returns no bitmap. It still consumes the stream, which is why the stream is
					// closed and reopened before the real decode.
					bp = BitmapFactory.decodeStream(is, null, opt);
					int pictureWidth = opt.outWidth;
					int pictureHeight = opt.outHeight;
					// 按较长边计算缩放比例
					float scale;
					// Landscape pictures are scaled against a 640 width and others against a 480
					// height. For example, 2000x1500 gives 3.125 and 1500x2000 gives 4.17,
					// truncated to inSampleSize 3 and 4. A small picture such as 600x400 gives 0,
					// which BitmapFactory treats as 1, meaning no downsampling.
					if (pictureWidth > pictureHeight) {
						scale = pictureWidth / 640.0f;
					} else {
						scale = pictureHeight / 480.0f;
					}
					opt.inSampleSize = (int) scale;
					opt.inJustDecodeBounds = false;
					// 也是执行一次，这次和上面不同，这次是去读内容
					is.close();
					is = resolver.openInputStream(Uri.parse(pictureUrl.toString()));
					bp = BitmapFactory.decodeStream(is, null, opt);
					if (bp != null) {
						// Quality 100 is the highest JPEG setting; the recompressed bytes, not the
						// original file, form the part body.
						bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						if (baos.toByteArray() != null) {
							ds.write(baos.toByteArray());
						}

						// Closing sequence: a line end after the data, then the final boundary
						// with trailing hyphens, which marks the end of the multipart body.
						ds.writeBytes(end);
						ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
						baos.close();
						ds.flush();
						// Reading con.getInputStream completes the request. A parser or
						// configuration failure here ends in THREAD_FAIL through the catch blocks.
						uploadMessage = new Readxml().readuploadmsg(con.getInputStream());
						Configs.setUploadMessage(uploadMessage);
						// The bitmap is recycled once its bytes are in the request body.
						bp.recycle();
						sendIntent(THREAD_OVER);
						ds.close();
					}else{
						UploadMessage message = new UploadMessage();
						message.setMsg("上传图片错误,请重试!");
						Configs.setUploadMessage(message);
						sendIntent(UPLOAD_REFUSED);
					}
				}

				
			}

		} catch (ProtocolException e) {
			// Each caught exception type is printed and mapped to the same THREAD_FAIL broadcast.
			e.printStackTrace();
			sendIntent(THREAD_FAIL);
		} catch (IOException e) {
			e.printStackTrace();
			sendIntent(THREAD_FAIL);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			sendIntent(THREAD_FAIL);
		} catch (SAXException e) {
			e.printStackTrace();
			sendIntent(THREAD_FAIL);
		} finally {
			// Disconnecting and clearing con runs on every exit path, including after a broadcast
			// has already been sent.
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
		super.run();
	}

	/**
	 * Broadcasts an Intent that carries only the given action, such as THREAD_OVER, to receivers
	 * registered for that action.
	 */
	private void sendIntent(String string) {
		Intent mIntent = new Intent();
		mIntent.setAction(string);
		context.sendBroadcast(mIntent);
	}

	private String getURLhost(String URL) {
		int k = URL.toLowerCase().indexOf("/", "http://".length());
		if (k == -1)
			return URL.substring("http://".length());
		else
			return URL.substring("http://".length(), k);
	}

	/**
	 * Replaces each occurrence of oldStr from left to right; after each replacement k moves past
	 * the inserted text so newStr is not rescanned. Example: text aXbX, oldStr X, newStr YY. The
	 * match at index 1 gives aYYbX with k at 3, the match at 4 gives aYYbYY with k at 6, and the
	 * length check then ends the loop.
	 */
	public static String replace(String text, String oldStr, String newStr) {
		int oldLen = oldStr.length();
		int k = 0;
		while ((k + oldLen <= text.length()) && (k = text.indexOf(oldStr, k)) != -1) {
			text = text.substring(0, k) + newStr
					+ text.substring(k + oldLen, text.length());
			// 跳过已替换的内容
			k = k + newStr.length();
		}
		return text;
	}
}
