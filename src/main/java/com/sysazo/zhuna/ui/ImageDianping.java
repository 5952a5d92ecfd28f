/*
 * Lets a user attach a photo, taken with the camera or picked from the gallery, and a text note to
 * the order passed in the launching intent, then upload them. The two photo listeners launch other
 * activities with request codes 1 and 0. onActivityResult keeps the chosen picture in pictureUrl
 * and shows a downsampled preview. The upload listener sends that URI, the stored uid and key, and
 * the order's formid to an ImageUpload thread. Results arrive as broadcasts, which are handled
 * only between onResume and onPause. The receiver closes the progress dialog and shows the outcome
 * from Configs.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.domain.UploadMessage;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.ImageUpload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class ImageDianping extends MyActivity {
	private static final String UPLOAD_PICTURE = "upload_picture";
	private static final String UPLOAD_FAIL = "upload_fail";

	private TextView takePhoto;
	private TextView getPhotoText;
	private ImageView picture;
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private EditText content = null;
	private Button confirm;
	private Button cancel;

	private RelativeLayout relativeLayoutview = null;

	private ISharedPreferences isp;
	private ISharedPreferences config;
	private int flag;

	private HttpURLConnection con = null;
	private Uri pictureUrl = null;
	private UploadMessage uploadMessage = null;

	/**
	 * Read from the intent extras; its formid goes into the upload query.
	 */
	private Order order = null;

	private String fileName = "upField.jpg";
	private String uploadUrl = "";
	private String editContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_dianping);

		/** 根据控件的ID得到控件 */
		relativeLayoutview = (RelativeLayout) findViewById(R.id.tids);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		takePhoto = (TextView) findViewById(R.id.take_photo);
		getPhotoText = (TextView) findViewById(R.id.get_photo);
		picture = (ImageView) findViewById(R.id.picture);
		content = (EditText) findViewById(R.id.content);
		confirm = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.submit_cancel);

		// When the launching intent carries no extras, order stays null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			order = (Order) bundle.getSerializable("order");
		}

		// "userinfo" holds the login uid and key that the upload and the hotel list require;
		// "config" holds the hotel name cleared on exit.
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");

		/** 给控件添加事件响应 */
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		takePhoto.setOnClickListener(takePhotoListener);
		getPhotoText.setOnClickListener(getPhotoListener);
		confirm.setOnClickListener(uploadListener);
		cancel.setOnClickListener(cancelListener);

	}

	/**
	 * Activity 回调，处理拍照或相册返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match those passed to startActivityForResult by the camera listener
		// (1) and the gallery listener (0).
		switch (requestCode) {

		case 1: // 如果是直接从相机获取
			// This branch reads the file URI chosen before the camera was launched, not the
			// returned intent; without one a placeholder image is shown.
			if (pictureUrl == null) {
				picture.setImageResource(R.drawable.img_3);
				return;
			}
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 8 keeps every eighth pixel in each dimension, so a 3264x2448 photo
			// decodes to about 408x306 for the preview; the upload itself works from the URI.
			opts.inSampleSize = 8;
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(Uri.parse(pictureUrl.toString())), null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				picture.setImageBitmap(bitmap);
			} else {
				picture.setImageResource(R.drawable.img_3);
			}
			break;
		case 0: // 如果是调用相册
			// data is null when the user leaves the picker without choosing; the placeholder is
			// shown and pictureUrl keeps any earlier value.
			if (data != null) {
				pictureUrl = data.getData();
				bitmap = null;
				opts = new BitmapFactory.Options();
				opts.inSampleSize = 8;
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.parse(pictureUrl.toString())), null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				picture.setImageBitmap(bitmap);
			} else {
				picture.setImageResource(R.drawable.img_3);
			}
			break;
		default:
			break;
		}
	}

	/** 重载onResume函数，打开activity时调用 */
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		// These two action names are registered, but the receiver has no branch for them; it acts
		// on thread_over, thread_over1, search_stay, read_faq and thread_fail.
		filter.addAction(UPLOAD_PICTURE);
		filter.addAction(UPLOAD_FAIL);
		filter.addAction("read_faq");
		filter.addAction("search_stay");
		filter.addAction("thread_over");
		filter.addAction("thread_over1");
		filter.addAction("thread_fail");
		// Registering here and unregistering in onPause means results are handled only while the
		// screen is in front.
		registerReceiver(receiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/** 重载onPause函数，当再次打开其它界面时调用 */
	@Override
	protected void onPause() {
		// Must stay paired with the registerReceiver call in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/** 重载onStop函数，activity不可见时调用 */
	@Override
	protected void onStop() {
		super.onStop();

	}

	/** 点击home按钮事件,回到主界面 */
	private View.OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(ImageDianping.this, ZhunaMain.class);
			startActivity(intent);
			ImageDianping.this.finish();
		}

	};

	/** 点击拍照按钮事件 */
	private View.OnClickListener takePhotoListener = new View.OnClickListener() {

		public void onClick(View v) {
			/** 拍照功能使用ACTION_IMAGE_CAPTURE的启动Activity */
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/** 现在这个url上建立一个文件 */
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			// The name comes from the current time in milliseconds in the external storage root,
			// so each shot gets a new file; the URI is stored before launch because the camera
			// branch reads it back.
			pictureUrl = Uri.fromFile(file);
			/** 设置拍照后图片保存的路径 */
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
			// Request code 1 routes the result to the camera branch of onActivityResult.
			startActivityForResult(intent, 1);
		}

	};

	/** 点击相册按钮事件 */
	private View.OnClickListener getPhotoListener = new View.OnClickListener() {

		public void onClick(View v) {
			/** 从本地相册选择图片使用ACTION_GET_CONTENT 的启动Activity */
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
			// the openInputStream call in onActivityResult needs.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 0);
		}

	};

	/** 点击上传按钮事件 */
	private View.OnClickListener uploadListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				// Encoding keeps spaces and non-ASCII text intact in the query string; for
				// example, "好 ok" becomes "%E5%A5%BD+ok".
				editContent = URLEncoder.encode(content.getText().toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An upload needs a logged-in uid and key and a chosen picture; without them, the
			// click does nothing.
			if (isp.getValue("uid") == null || isp.getValue("key") == null || pictureUrl == null) {

			} else {
				// The query carries the partner parameters, the user's uid and key, the order's
				// formid and the encoded note.
				uploadUrl = "http://www.hotelsite.example/user/u.upload.asp?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY&uid="
						+ isp.getValue("uid")
						+ "&key="
						+ isp.getValue("key")
						+ "&formid="
						+ order.getFormid()
						+ "&text_uploadfile="
						+ editContent;
				ContentResolver resolver = ImageDianping.this
						.getContentResolver();
				// The resolver and the URI string let ImageUpload read the picture itself; start()
				// runs it as a thread.
				ImageUpload upload = new ImageUpload(uploadUrl, resolver,
						fileName, pictureUrl.toString(), ImageDianping.this);
				upload.start();
				// This progress dialog is closed by IDialog.cancelDialog in whichever receiver
				// branch handles the result broadcast.
				IDialog.uploadDialog(ImageDianping.this);
			}
		}

	};

	/** 点击取消按钮事件 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();

		}

	};

	/** 点击返回按钮事件 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * Opens a dialog with two numbers from the callphone layout, each with its own call button.
	 */
	private View.OnClickListener phonecallListener = new View.OnClickListener() {

		public void onClick(View v) {
			final Dialog callDialog = new Dialog(ImageDianping.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);

			final TextView bookingTel = (TextView) view
					.findViewById(R.id.bookingtel);

			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Dashes are stripped before dialing; for example, "010-1234-5678" becomes
					// "tel:01012345678". ACTION_CALL dials at once and needs the CALL_PHONE
					// permission.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});

			bookingTel_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callDialog.cancel();
				}
			});

		}
	};

	/**
	 * Dianping图片上传广播接收类，根据action处理上下文相关的事物
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both upload-result branches show a dialog only when Configs holds a non-empty
			// message. "Yes" only dismisses it, leaving the page open for another upload, and "No"
			// finishes the activity.
			if (intent.getAction().equals("thread_over")) {
				IDialog.cancelDialog();
				if (Configs.getUploadMessage() != null
						&& Configs.getUploadMessage().getMsg() != null
						&& !Configs.getUploadMessage().getMsg().equals("")) {
					AlertDialog.Builder successDialog = new AlertDialog.Builder(
							ImageDianping.this);
					// Here the server message is the title, and the body comes from the
					// uploadagain string resource.
					successDialog.setTitle(Configs.getUploadMessage().getMsg());
					successDialog.setMessage(R.string.uploadagain);
					successDialog.setPositiveButton(R.string.yes, null);
					successDialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ImageDianping.this.finish();

								}
							});
					successDialog.show();
				}
			} else if (intent.getAction().equals("thread_over1")) {
				IDialog.cancelDialog();
				if (Configs.getUploadMessage() != null
						&& Configs.getUploadMessage().getMsg() != null
						&& !Configs.getUploadMessage().getMsg().equals("")) {
					AlertDialog.Builder successDialog = new AlertDialog.Builder(
							ImageDianping.this);
					// Unlike thread_over, this branch uses a fixed title and puts the server
					// message in the body.
					successDialog.setTitle("信息提示");
					successDialog
							.setMessage(Configs.getUploadMessage().getMsg());
					successDialog.setPositiveButton(R.string.yes, null);
					successDialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ImageDianping.this.finish();

								}
							});
					successDialog.show();
				}
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				if (Configs.getMyHotellist() != null
						&& Configs.getMyHotellist().size() > 0) {
					// The received intent is retargeted at OftenInStay, so its extras are
					// forwarded. This screen finishes only when the list is non-empty; otherwise
					// the broadcast just closes the dialog.
					intent.setClass(ImageDianping.this, OftenInStay.class);
					startActivity(intent);
					ImageDianping.this.finish();
				}
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					// The FAQ opens on top without finishing, so back returns here.
					intent.setClass(ImageDianping.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// A failure shows only a title and a confirm button and leaves the form as it was,
				// so the user can retry.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						ImageDianping.this);
				dialog.setTitle(R.string.uploadfail);
				dialog.setNegativeButton(R.string.confirm, null);
				dialog.show();
			}

		}

	};

	// 系统菜单相关处理函数
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2–7 match the cases in onOptionsItemSelected; the fourth argument sets the
		// display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Connection conn;
		// 处理菜单
		switch (item.getItemId()) {
		case 2:
			// 进入首页面
			Intent indexIntent = new Intent(ImageDianping.this, ZhunaMain.class);
			startActivity(indexIntent);
			this.finish();
			break;
		case 3:
			// Opens the single-number call dialog with a fixed service number.
			showCallDialog("400-555-0100");
			break;
		case 4:
			// The often-stayed hotel list needs a login, the same check the upload uses.
			if (isp.getValue("uid") == null || isp.getValue("key") == null) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						ImageDianping.this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			} else {
				String getMyHotelUrl = "http://m.api.hotelsite.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY"
						+ "&uid="
						+ isp.getValue("uid")
						+ "&key="
						+ isp.getValue("key");
				// The progress dialog shown next is closed by IDialog.cancelDialog in the
				// receiver.
				conn = new Connection(getMyHotelUrl, 15, 0, ImageDianping.this);
				conn.start();
				IDialog.showDialog(ImageDianping.this);
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(ImageDianping.this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// 联网获取FAQ
			conn = new Connection("http://m.api.hotelsite.example/utf-8/faq.php", 10, 0,
					ImageDianping.this);
			conn.start();
			IDialog.showDialog(ImageDianping.this);
			break;
		case 7:
			// 确认框
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					ImageDianping.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exit clears the login in both preference stores and in Configs
							// before broadcasting.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							// The action string is the package name plus ".ExitListenerReceiver",
							// so only receivers registered for that exact string react.
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent);

						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reuses the callphone layout but fills and wires only the booking row, with the given number;
	 * the layout's other call button gets no listener here.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(ImageDianping.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});

	}

	@Override
	public void onCreate() {
	}

}
