/*
 * Shows a hotel's photos in a gallery, with the caption of the selected photo and top-bar buttons
 * for back, phoning and going home. The hotel, image URLs, captions and start position come from
 * intent extras, and images and captions are matched by index. Each gallery cell takes a cached
 * file from BitmapPool or starts an AsyncImageLoader. Some menu items start Connection requests
 * and show the IDialog wait dialog. While the screen is resumed, a broadcast receiver waits for
 * their outcome actions, closes that dialog, and opens the result screen or a no-data alert.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.app.IGallery;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.tools.BitmapPool;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImageDetail extends MyActivity {
    private ImageView back;
    private ImageView phoneCall;
    private ImageView home;
    private IGallery gallery;
    
    private TextView hotelName;
    private TextView hotelDescription;
    private ArrayList<String> images;
    private ArrayList<String> description;
    
    /**
     * Holds the uid and key that the favorites request needs; the exit action clears them.
     */
    private ISharedPreferences isp = null;// 登陆同步
	private ISharedPreferences config = null;
    
	private Hotel hotel;
	/**
	 * Index of the photo to show first; stays 0 when no hotel extra arrived.
	 */
	private int selection;

	private OnClickListener backListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageDetail.this.finish();
		}
	};
    
	private OnClickListener phonecallListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Builds a dialog from the callphone layout offering the two numbers shown in it, plus
			// a cancel button.
			final Dialog callDialog = new Dialog(ImageDetail.this);
			View view = ImageDetail.this.getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dashes are removed by splitting on "-" and joining the pieces, so "12-34-56"
					// becomes "123456". ACTION_CALL then dials at once and needs the CALL_PHONE
					// permission.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall =finalcall + numbers[i]; 
					}
					Uri uri =  Uri.parse("tel:"+finalcall.trim());
					Intent it = new Intent(Intent.ACTION_CALL,uri);
					startActivity(it);
				}
			});
			// Same dash stripping and direct dial as above, using the booking number.
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall =finalcall + numbers[i]; 
					}
					Uri uri =  Uri.parse("tel:"+finalcall.trim());
					Intent it = new Intent(Intent.ACTION_CALL,uri);
					startActivity(it);
				}
			});
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callDialog.cancel();
				}
			});
		}
	};
	
	private OnClickListener homeListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the main screen and finishes this one, so back does not return to the gallery.
			Intent in = new Intent(ImageDetail.this,ZhunaMain.class);
			ImageDetail.this.startActivity(in);
			ImageDetail.this.finish();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.imagedetail);
    	Bundle bl = getIntent().getExtras();
    	isp = new ISharedPreferences(this, "userinfo");
    	config = new ISharedPreferences(this, "config");
    	
    	back=(ImageView) findViewById(R.id.back);
    	phoneCall=(ImageView) findViewById(R.id.phonecall);
    	home=(ImageView) findViewById(R.id.home);
    	
    	gallery=(IGallery) findViewById(R.id.img_area);
    	hotelName=(TextView) findViewById(R.id.hotelname_value);
    	hotelDescription=(TextView) findViewById(R.id.description_value);
    	
    	// The lists and position are read only with a hotel extra. Otherwise images and
    	// description stay null and the adapter reports zero items.
    	if(bl!=null&&bl.getSerializable("hotelinfo")!=null){
    		hotel=(Hotel) bl.getSerializable("hotelinfo");
    		hotelName.setText("酒店名称: "+hotel.getHotelname());
    		images=bl.getStringArrayList("imagearray");
    		description=bl.getStringArrayList("txtarray");
    		selection=bl.getInt("position");
    		// Fills the caption at once, before the gallery reports any selection.
    		refreshUI(selection);
    	}
    	back.setOnClickListener(backListener);
    	phoneCall.setOnClickListener(phonecallListener);
    	home.setOnClickListener(homeListener);
    	
    	gallery.setAdapter(new ImageAdapter());
    	// Called after setAdapter so the position refers to items the gallery already has.
    	gallery.setSelection(selection);
    	gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view,
    				int position, long id) {
    			// Keeps the caption in step with the photo at the same index.
    			refreshUI(position);
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
    	});
    }
    
    private void refreshUI(int position){
    	// The description list needs an entry for every image index, or get() throws
    	// IndexOutOfBoundsException.
    	hotelDescription.setText("描　　述: "+description.get(position));
    }
    
    private class ImageAdapter extends BaseAdapter {
		/**
		 * Stays 0 while images is null; otherwise it holds the size from the latest getCount call.
		 */
		int count = 0;
		public int getCount() {
			if (images != null) {
				count = images.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new 300x300 view is made on every call, and the passed-in recycled view is
			// ignored.
			ImageView imageView = new ImageView(ImageDetail.this);
			imageView.setLayoutParams(new Gallery.LayoutParams(300, 300));
			String dir = "/data/data/com.sysazo.zhuna/loadimages";
			String url = images.get(position)+"";
			// The local cache path is derived from the URL's file name; see getPath.
			String path = getPath(url, dir);
			File f = new File(path);
			// With no cached file, AsyncImageLoader fills this view later. Otherwise the bitmap
			// comes from BitmapPool by path.
			if (!f.exists()) {
				AsyncImageLoader imageLoader = new AsyncImageLoader(imageView, url, 0);
				imageLoader.loadImage();
			} else {
				imageView.setImageBitmap(BitmapPool.getInstance().getImage(path));
			}
			return imageView;
		}

    	private String getPath(String url, String dir) {
    		String fileName;
    		// The name is the text between the last "/" and the last ".", so ".../pics/room1.jpg"
    		// gives "room1" and the path ".../loadimagesroom1". If either mark is missing, the
    		// name is empty and the path is dir itself.
    		int indexA = url.lastIndexOf("/");
    		int indexB = url.lastIndexOf(".");
    		String name = "";
    		if (indexA == -1 || indexB == -1) {
    			
    		} else {
    			name = url.substring(indexA + 1, indexB);
    		}
    		fileName = dir + name;
    		return fileName;
    	}
    }
    
    /**
     * Handles the actions registered in onResume, closing the wait dialog first in every branch.
     */
    private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The received intent is reused and retargeted at OftenInStay, so its extras carry
			// over; this screen then finishes.
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				intent.setClass(ImageDetail.this, OftenInStay.class);
				ImageDetail.this.startActivity(intent);
				ImageDetail.this.finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// The FAQ screen opens only when Configs holds a non-empty list; otherwise only
				// the wait dialog closes.
				if (null != Configs.getFaqlist() && Configs.getFaqlist().size() > 0) {
					intent.setClass(ImageDetail.this, FaqView.class);
					ImageDetail.this.startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showNoDataDialog(ImageDetail.this);
			}
		}
	};
	
    @Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so these actions are handled only while the
		// screen is in the foreground, and any sent while paused are missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the method reports every key, back included, as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases in onOptionsItemSelected; the last argument sets display
		// order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(
				R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2: { // back_to_main
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
		}
			break;
		case 3: { // 客服电话
			showCallDialog("400-000-0000");
		}
			break;
		case 4: { // 收藏
			// 判断是否已登录
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				String url = "http://m.api.hotelservice.example/utf-8/u.myhotel.php?u=YOUR_U_ID&m=YOUR_M_KEY&uid="
						+ isp.getValue("uid") + "&key=" + isp.getValue("key");
				// The wait dialog shown next is closed by dialogReceiver when an outcome action
				// arrives.
				openConn(url, 15);
				IDialog.showDialog(this);
			} else {
				// 提示请登陆
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.enterhint);
				builder.setNegativeButton(R.string.confirm, null);
				builder.show();
			}
		}
			break;
		case 5: { // 关于
			Intent about = new Intent(this, About.class);
			startActivity(about);
		}
			break;
		case 6: {// 常见问题
			openConn("http://m.api.hotelservice.example/utf-8/faq.php", 10);
			IDialog.showDialog(this);
		}
			break;
		case 7: {// 退出程序
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.close_confirm);
			ab.setMessage(R.string.close_app);
			ab.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Exit clears the stored login values and hotel name and resets the
							// login state in Configs. It then broadcasts an action made of the
							// package name plus a fixed suffix.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			ab.setNegativeButton(R.string.cancel, null);
			ab.show();
		}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reuses the callphone layout but sets and wires only the booking number and cancel; the other
	 * call button gets no listener here.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall = finalcall + numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

	/**
	 * Makes a new Connection for each request, passing the URL, the given int and this activity,
	 * then starts it.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, this);
		conn.start();
	}

	@Override
	public void onCreate() {}
}
