/*
 * Shows one hotel's detail screen. It reads the hotel from Configs, fills two image grids (hotel
 * photos and guest photos) from comma-separated thumbnail, full-size and caption strings, and
 * wires the back, home and phone buttons. Tapping a grid cell opens ImageDetail with the full-size
 * list, the caption list and the tapped position. Some menu items start a Connection and show a
 * waiting dialog, and dialogReceiver handles the resulting broadcasts only between onResume and
 * onPause. Both picture setters write the same minpictures, maxpictures and picturestxt arrays, so
 * those arrays end up holding whichever set was parsed last.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.ImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 宾馆的详细信息页
 */
public class Detail extends MyActivity{
	//宾馆名称
	private TextView hotelName;
	//返回
	private ImageView back;
	//拨打电话
	private ImageView phoneCall;
	//返回首页
	private ImageView home;
	//宾馆外观及各类照片
	private GridView hotelImages;
	//住客点评
	private GridView userImages;
	//用户配置
	private ISharedPreferences isp;
	
	/**
	 * Separate "config" preference store; the exit action clears its hotelname entry, while isp
	 * holds the login values uid, key and enteruser.
	 */
	private ISharedPreferences config;
	//宾馆实体
	private Hotel hotel = null;
	//宾馆图片
	private ImageView[] image;
	
	/**
	 * Hotel-photo lists built by setHotelPictures: thumbnails for the grid adapter, plus captions
	 * and full-size URLs handed to ImageDetail, all in the same index order.
	 */
	private ArrayList<String> hotelimgs;
	private ArrayList<String> hoteltxt;
	private ArrayList<String> hotelmaximgs;
	
	/**
	 * Guest-photo counterparts of the hotel lists; usertxt entries carry the guest-taken suffix
	 * added in setUserPictures.
	 */
	private ArrayList<String> userimgs;
	private ArrayList<String> usertxt;
	private ArrayList<String> usermaximgs;
	
	/**
	 * Created empty by setHotelPictures; nothing is added to it.
	 */
	private  Vector<Hotel> hotelobject;
	
	/**
	 * One Hotel per guest photo, holding only the hotel name; userimgListener reads the entry at
	 * the tapped position.
	 */
	private  Vector<Hotel> userobject;
	
	/**
	 * Split results shared by both picture setters; each call overwrites the previous contents.
	 */
	private String[] picturestxt;
	
	private String[] minpictures;
	
	private String[] maxpictures;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		
		// The value read from extras is not stored; the hotel actually shown comes from
		// Configs.getHotel() below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			extras.getSerializable("hotel");
		}
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this,"config");
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home=(ImageView) findViewById(R.id.home);
		hotelImages = (GridView) findViewById(R.id.hotel_imgslist);
		userImages = (GridView) findViewById(R.id.user_imgslist);
		// The screen depends on Configs already holding a hotel, since every branch below
		// dereferences it.
		hotel = Configs.getHotel();
		// "暂无信息" is the marker for an unknown count, and then the grid is left alone. Any other
		// value must parse as an integer, or parseInt throws NumberFormatException.
		if (!hotel.getHpicnum().equals("暂无信息")) {
			if(Integer.parseInt(hotel.getHpicnum())>0){
				setHotelPictures(hotel.getHotelname(), Integer.parseInt(hotel.getHpicnum()), hotel.getHpicmin(), hotel.getHpicmax(), hotel.getHpictxt());
				// A transparent selector hides the grid's pressed highlight on the thumbnails.
				hotelImages.setSelector(android.R.color.transparent);  
				hotelImages.setAdapter(new ImageAdapter(this,hotelimgs));
				hotelImages.setOnItemClickListener(hotelimgListener);
			}else{
				// With a count of zero or less, a centred black "no photos" label is added to the
				// imageone container instead of filling the grid.
				RelativeLayout one=(RelativeLayout) findViewById(R.id.imageone);
				TextView text=new TextView(this);
				text.setTextColor(Color.BLACK);
				text.setText("暂无相关照片");
				text.setPadding(0,20,0,0);
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				one.addView(text,params);
			}
	
		}
		// Same handling as the hotel photos, driven by the guest-photo count and strings.
		if(!hotel.getUserHpicnum().equals("暂无信息")){

			if(Integer.parseInt(hotel.getUserHpicnum())>0){
				setUserPictures(hotel.getHotelname(), Integer.parseInt(hotel.getUserHpicnum()), hotel.getUserHpicmin(), hotel.getUserHpicmax(), hotel.getUserHpictxt());
				userImages.setSelector(android.R.color.transparent);  
				userImages.setAdapter(new ImageAdapter(this,userimgs));
				userImages.setOnItemClickListener(userimgListener);
			}else{
				// Here the label goes into the grid's own parent, which must be a RelativeLayout
				// or the cast throws ClassCastException.
				RelativeLayout one=(RelativeLayout) userImages.getParent();
				TextView text=new TextView(this);
				text.setTextColor(Color.BLACK);
				text.setPadding(0,20,0,0);
				text.setText("暂无相关照片");
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				one.addView(text,params);
			}
		}
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		
	}
	
	//返回监听
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//打电话监听
	private OnClickListener phonecallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a fresh dialog on each tap; both number TextViews show whatever the callphone
			// layout supplies.
			Dialog callDialog = new Dialog(Detail.this);
			View view = getLayoutInflater().inflate(
					R.layout.callphone, null);
			
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			
			callTel_btn.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// Removes dashes before dialling, for example "010-1234-5678" splits into
					// three parts and joins to "01012345678". ACTION_CALL places the call directly
					// instead of opening the dialer.
					String[] numbers=callTel.getText().toString().split("-");
					String finalcall="";
					for(int i=0;i<numbers.length;i++){
						finalcall+=numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
				
			});
			
			bookingTel_btn.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					String[] numbers=bookingTel.getText().toString().split("-");
					String finalcall="";
					for(int i=0;i<numbers.length;i++){
						finalcall+=numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
				
			});
			
			cancel_btn.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					callDialog.cancel();
					
				}
				
			});
			
			
		}
	};
	//跳转主菜单
	private OnClickListener homeListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Opens the main screen and finishes this one, so Back will not return here.
			Intent intent=new Intent(Detail.this,ZhunaMain.class);
			startActivity(intent);
			finish();
		}	
	};
	@Override
	protected void onResume() {
		//注册广播接收对话框信息
		IntentFilter filter = new IntentFilter();
		// These three actions are the results the receiver below reacts to after a menu-started
		// Connection.
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		// Registered here and unregistered in onPause, so the registrations stay paired.
		// Unregistering a receiver that was never registered would throw IllegalArgumentException.
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);  
	}
	protected void onPause() {
		unregisterReceiver(dialogReceiver);//删除对话框广播接收器
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	//返回键关闭本页，其余按键不处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Returns false for every key, including Back after finishing, so the key is always
		// reported as not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}

		return false;
	}
	
	/**
	 * 
	 * 菜单部分代码
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases that onOptionsItemSelected switches on. The order argument
		// sets their display order.
		menu.add(Menu.NONE,2,1,R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE,3,2,R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(Menu.NONE,4,3,R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE,5,4,R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE,6,5,R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(Menu.NONE,7,6,R.string.exit_program).setIcon(R.drawable.tuichu);
		
		return true;
	}
	

	//点击菜单的操作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
			case 2:
				//跳转到首页
				Intent indexIntent = new Intent(Detail.this,ZhunaMain.class);
				Detail.this.startActivity(indexIntent);	
				this.finish();
				break;
			case 3:
				//拨打客服电话
				showCallDialog("400-555-0100");
				break;
			case 4:
				//跳转到常住宾馆页
				if (isp.getValue("uid") != null && isp.getValue("key") != null) {
					String uri="http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_API_KEY&uid="+isp.getValue("uid")+"&key="+isp.getValue("key");
					// Code 15 is passed on to Connection, and the waiting dialog stays up until
					// dialogReceiver cancels it.
					openConn(uri,15);
					IDialog.showDialog(this);
				} else {
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(Detail.this);
					errorDialog.setTitle(R.string.enterhint);
					errorDialog.setNegativeButton(R.string.confirm,null);
					errorDialog.show();
				}
				break;	
			case 5:
				//关于我们
				Intent aboutIntent = new Intent(Detail.this,About.class);
				Detail.this.startActivity(aboutIntent);
				break;
			case 6:
				//跳转到faq页
				String uri="http://m.api.hotels.example/utf-8/faq.php";
				openConn(uri,10);
				IDialog.showDialog(Detail.this);
				break;
			case 7:
				//关闭应用程序时验证
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(Detail.this);
				closeApplication.setTitle(R.string.close_confirm);
				closeApplication.setMessage(R.string.close_app);
				closeApplication.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface closedialog,int closewhich) {
						// Clears the stored login and the selected hotel name before broadcasting
						// the exit action. This activity does not finish itself here.
						isp.putValue("enteruser", null);
						isp.putValue("uid",null);
						isp.putValue("key", null);
						config.putValue("hotelname", null);
						Configs.setLoginorout(false);
						Configs.setUser(null);
						//发送广播，退出程序
						Intent intent=new Intent(getPackageName()+".ExitListenerReceiver");
						Detail.this.sendBroadcast(intent);
					}
				});
				closeApplication.setNegativeButton(R.string.cancel, null);
				closeApplication.show();
				break;
		}
	    return true;
	}
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch first cancels the waiting dialog opened by the menu. search_stay reuses
			// the received intent, with its extras, to open OftenInStay and then closes this
			// screen.
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				intent.setClass(Detail.this, OftenInStay.class);
				startActivity(intent);
				finish();
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				// The FAQ screen opens only when Configs holds a non-empty list. Otherwise the
				// dialog just closes without further notice.
				if(Configs.getFaqlist()!=null){
					if(Configs.getFaqlist().size() > 0){
						intent.setClass(Detail.this, FaqView.class);
						startActivity(intent);
					}
				}	
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				
				// On a failed request the waiting dialog is replaced with the no-data dialog.
				IDialog.showNoDataDialog(Detail.this);
			}
		}
	};
	
	//宾馆照片的GridView项的监听事件
	private OnItemClickListener hotelimgListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	//点击后响应事件处理
        	Intent intent = new Intent();
        	intent.setClass(Detail.this, ImageDetail.class);
        	Bundle bundle = new Bundle();
        	// Passes the whole current hotel along with the full-size list and captions. The
        	// position tells ImageDetail which entry to show first.
        	bundle.putSerializable("hotelinfo", hotel);
        	bundle.putStringArrayList("imagearray", hotelmaximgs);
        	bundle.putStringArrayList("txtarray", hoteltxt);
        	bundle.putInt("position", position);
        	intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //住客点评的GridView项的监听事件
	private OnItemClickListener userimgListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	//点击后响应事件处理
        	Intent intent = new Intent();
        	Hotel userhotel = new Hotel();
        	// Position indexes userobject, which has one entry per guest thumbnail, so grid
        	// positions and list indexes match.
        	userhotel = userobject.get(position);
        	intent.setClass(Detail.this, ImageDetail.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("hotelinfo", userhotel);
        	bundle.putStringArrayList("imagearray", usermaximgs);
        	bundle.putStringArrayList("txtarray", usertxt);
        	bundle.putInt("position", position);
        	intent.putExtras(bundle);
            startActivity(intent);
        }
    };
	
	/**
	 * Reuses the callphone layout but fills and wires only the booking number. The other call
	 * button gets no listener here.
	 */
	private void showCallDialog(final String phone) {
		final Dialog callDialog = new Dialog(Detail.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		// Shows the passed number with its dashes; the click handler strips them before dialling.
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new OnClickListener() {

			@Override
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

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callDialog.cancel();

			}

		});
	}
	
	/**
	 * 设置宾馆图片列表
	 * @param hotelname 酒店名称
	 * @param Hpicnum 图片数量
	 * @param hotelpictures 小图地址，逗号分隔
	 * @param maxpicturesUri 大图地址，逗号分隔
	 * @param hotelpicturestxt 图片说明，逗号分隔
	 */
	private List setHotelPictures(String hotelname,int Hpicnum,String hotelpictures,String maxpicturesUri,String hotelpicturestxt){
		if(Hpicnum>0){
			// A limit of -1 keeps trailing empty fields, so "a,b," yields three entries, not two,
			// and indexes stay aligned with the count.
			minpictures=hotelpictures.split(",", -1);
	    	maxpictures=maxpicturesUri.split(",", -1);
	    	picturestxt=hotelpicturestxt.split(",", -1);
			hotelobject = new Vector<Hotel>();
			hotelimgs = new ArrayList <String>();
			hoteltxt = new ArrayList <String>();
			hotelmaximgs = new ArrayList <String>();
			
			// Reads indexes 0 to Hpicnum-1 from all three arrays. Each string must hold at least
			// Hpicnum comma-separated entries, or indexing throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < Hpicnum; i++) {
				 Hotel h = new Hotel();
				 h.setHotelname(hotelname);
				 hotelimgs.add(minpictures[i]);
				 hotelmaximgs.add(maxpictures[i]);
				 hoteltxt.add(picturestxt[i]);
			}
		}
		// Returns the thumbnail list, which stays null if Hpicnum is not positive and no earlier
		// call created it.
		return hotelimgs;
	}
	
	/**
	 * 设置住客点评图片列表
	 * @param hotelname 酒店名称
	 * @param Hpicnum 图片数量
	 * @param hotelpictures 小图地址，逗号分隔
	 * @param maxpicturesUri 大图地址，逗号分隔
	 * @param hotelpicturestxt 图片说明，逗号分隔
	 */
	private List setUserPictures(String hotelname,int Hpicnum,String hotelpictures,String maxpicturesUri,String hotelpicturestxt){
		if(Hpicnum>0){
			// These overwrite the arrays the hotel-photo call filled, since onCreate calls this
			// one second.
			minpictures=hotelpictures.split(",", -1);
	    	maxpictures=maxpicturesUri.split(",", -1);
	    	picturestxt=hotelpicturestxt.split(",", -1);
			userobject = new Vector<Hotel>();
			userimgs = new ArrayList <String>();
			usermaximgs = new ArrayList <String>();
			usertxt = new ArrayList <String>();
			
			for (int i = 0; i < Hpicnum; i++){
				 Hotel h = new Hotel();
				 h.setHotelname(hotelname);
				 // Adds one name-only Hotel per photo, keeping userobject the same length as
				 // userimgs for the click listener.
				 userobject.add(h);
				 userimgs.add(minpictures[i]);
				 usermaximgs.add(maxpictures[i]);
				 //在图片说明后注明由住客拍摄
				 usertxt.add(picturestxt[i]+"(图片由住客真实拍摄)");
			}
		}
		return userimgs;
	}
	
	/**
	 * The int is passed through to Connection unchanged; the menu uses 15 for the frequent-stay
	 * request and 10 for FAQ. start() is called on the new Connection right away.
	 */
	private void openConn(String uri,int temp){
		Connection conn = new Connection(uri,temp,0,Detail.this);
		conn.start();
	}
	
	//本页无需额外初始化
	@Override
	public void onCreate() {}
	
}
