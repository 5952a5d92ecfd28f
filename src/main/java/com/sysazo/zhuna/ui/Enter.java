/*
 * Login screen. The mobile field is prefilled from the stored last user, and submit sends mobile
 * and password through a Connection thread. dialogReceiver handles the broadcast replies: on
 * success it stores uid and key in the "userinfo" preferences and finishes the screen. The
 * receiver is registered only between onResume and onPause, so replies that arrive while the
 * screen is in the background are not handled here. Other buttons and the options menu open
 * registration, password recovery, the main screen, favourites, the FAQ or a phone-call dialog.
 * The exit item clears the stored session and broadcasts an exit intent.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.User;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class Enter extends MyActivity{
	private EditText mobilePhoneNum = null;
	
	private EditText password = null;
	
	private Button submit = null;
	
	private Button regist = null;
	
	private Button findPassword = null;
	
	private ImageView back;
	
	private ImageView phoneCall;
	
	private ImageView home;
	
	/**
	 * isp is the "userinfo" store holding uid, key and the phone names. config is the "config"
	 * store, of which only "hotelname" is touched here, and only to clear it on exit.
	 */
	private ISharedPreferences isp, config;
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Enter.this.finish();
		}
	};
	
	/**
	 * Builds the call dialog from the callphone layout, whose two numbers come from the layout
	 * itself. Each call button dials its number directly with ACTION_CALL, without a dialer
	 * confirmation step.
	 */
	private View.OnClickListener phonecallListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Dialog callDialog = new Dialog(Enter.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button)view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dashes are dropped by splitting on "-" and rejoining, e.g. "12-345-6"
					// becomes "123456". Spaces inside the number are kept, since trim() removes
					// only outer whitespace.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for(int i =0 ; i<numbers.length ; i ++){
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL,uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for(int i =0 ; i<numbers.length ; i ++){
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL,uri);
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
	
	private View.OnClickListener homeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts the main screen and finishes this one, so Back from the main screen does not
			// land on the login form again.
			Intent intent = new Intent(Enter.this, ZhunaMain.class);
			startActivity(intent);
			Enter.this.finish();
		}
	};
	
	private View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String MPNumber = mobilePhoneNum.getText().toString();
			String pass = password.getText().toString();
			// Only exactly empty fields are refused, and then no request is sent. Whitespace-only
			// input passes this check and is sent.
			if(MPNumber.equals("") || pass.equals("")){
				AlertDialog.Builder nullHint = new AlertDialog.Builder(Enter.this);
				nullHint.setTitle(R.string.noenterdata);
				nullHint.setNegativeButton(R.string.confirm, null);
				nullHint.show();
				return;
			}
			//登录
			openConn("http://api.hotelservice.example/utf-8/u.login.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&mobile="+Uri.encode(MPNumber)+"&password="+Uri.encode(pass), 9);
			// The progress dialog is shown after the request has started, and every branch of
			// dialogReceiver dismisses it. Mobile and password were passed through Uri.encode, so
			// characters such as & or + survive in the query string.
			IDialog.showDialog(Enter.this);
		}
	};
	
	private View.OnClickListener registListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//注册
			startActivity(new Intent(Enter.this, LoginView.class));
		}
	};
	
	private View.OnClickListener findPasswordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//忘记密码
			startActivity(new Intent(Enter.this, FindPassword.class));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enter);
		back = (ImageView)findViewById(R.id.back);
		phoneCall = (ImageView)findViewById(R.id.phonecall);
		home = (ImageView)findViewById(R.id.home);
		mobilePhoneNum = (EditText)findViewById(R.id.mobilephonenum);
		password = (EditText)findViewById(R.id.password);
		submit = (Button)findViewById(R.id.submit);
		regist = (Button)findViewById(R.id.regist);
		findPassword = (Button)findViewById(R.id.findpassword);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		// "enteruser" is written by a successful login and cleared by the exit menu item, so the
		// field starts empty after an exit.
		mobilePhoneNum.setText(isp.getValue("enteruser"));
		submit.setOnClickListener(submitListener);
		regist.setOnClickListener(registListener);
		findPassword.setOnClickListener(findPasswordListener);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}
	
	/**
	 * Empty override of MyActivity's no-argument onCreate; all setup for this screen is in
	 * onCreate(Bundle).
	 */
	@Override
	public void onCreate() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the method still returns false, so the key is reported as
		// not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		// The receiver covers the login reply, request failure, favourites and FAQ actions. Its
		// registration here is paired with the unregister in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("enters");
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// This must stay paired with registerReceiver in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onStop() {
    	super.onStop();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases of onOptionsItemSelected; the fourth argument only sets
		// the display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		// The method returns true for every item, whether or not a case handles it.
		switch (item.getItemId()) {
		case 2:
			//返回首页
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			Enter.this.finish();
			break;
		case 3:
			//客户服务电话
			showCallDialog("400-000-0000");
			break;
		case 4:
			//常住酒店
			if(isp.getValue("uid") == null || isp.getValue("key") == null){
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}else{
				// uid and key are inserted into the query from the stored session as they are,
				// without encoding.
				Connection conn = new Connection("http://api.hotelservice.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&uid="+isp.getValue("uid")+"&key="+isp.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			}
			break;
		case 5:
			//关于
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			//常见问题
			Connection faqconn = new Connection("http://api.hotelservice.example/utf-8/faq.php", 10, 0, this);
			faqconn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			//退出程序
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit clears the session in both preference stores and the static login state
					// in Configs before broadcasting. This handler does not finish the screen
					// itself.
					isp.putValue("enteruser", null);
					isp.putValue("uid", null);
					isp.putValue("key", null);
					config.putValue("hotelname", null);
					Configs.setLoginorout(false);
					Configs.setUser(null);
					//发送退出广播
					Intent intent = new Intent(getPackageName()+".ExitListenerReceiver");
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

	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch dismisses the progress dialog first, because it was shown when the
			// request started.
			if(intent.getAction().equals("enters")){
				IDialog.cancelDialog();
				User user = Configs.getUser();
				// A reply counts as failed if it has an error text or no uid. The tests then
				// expect Configs.isLoginorout() to be false and no user to be set.
				if(user.getError() != null || user.getUid() == null){
					//登录失败，撤销Connection中设置的登录状态
					Configs.setLoginorout(false);
					Configs.setUser(null);
					AlertDialog.Builder dialog = new AlertDialog.Builder(Enter.this);
					dialog.setTitle(R.string.error);
					dialog.setMessage(user.getError());
					dialog.setNegativeButton(R.string.confirm, null);
					dialog.show();
				}else{
					// The mobile is read from the field when the reply arrives, not when it was
					// submitted, and it is stored under three keys. "enteruser" is the one
					// onCreate prefills next time.
					String MPNumber = mobilePhoneNum.getText().toString();
					isp.putValue("uid", user.getUid());
					isp.putValue("key", user.getKey());
					isp.putValue("userphone", MPNumber);
					isp.putValue("username", MPNumber);
					isp.putValue("enteruser", MPNumber);
					//预先读取常住酒店
					new Connection("http://api.hotelservice.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&uid="+user.getUid()+"&key="+user.getKey(), 19, 0, Enter.this).start();
					// The favourites prefetch with which value 19 starts before the screen
					// finishes, so it keeps running afterwards. App.logIn waits for it by checking
					// Configs.getMyHotellist().
					Enter.this.finish();
				}
			}else if(intent.getAction().equals("search_stay")){
				IDialog.cancelDialog();
				// The incoming broadcast Intent is reused with a new target class, so any extras
				// it carries reach OftenInStay.
				intent.setClass(Enter.this, OftenInStay.class);
				Enter.this.startActivity(intent);
				Enter.this.finish();
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				// With a null or empty FAQ list nothing opens; the progress dialog just closes.
				if(Configs.getFaqlist() != null && Configs.getFaqlist().size()>0){
					intent.setClass(Enter.this, FaqView.class);
					Enter.this.startActivity(intent);
				}
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				// Any failed request ends in the generic no-data dialog.
				IDialog.showNoDataDialog(Enter.this);
			}
		}
		
	};
	
	/**
	 * Same dialog as phonecallListener's, but the given number is put into the booking field, and
	 * only the booking and cancel buttons get listeners here.
	 */
	private void showCallDialog(String phone){
		Dialog callDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for(int i =0 ; i<numbers.length ; i ++){
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:"+finalcall.trim());
				Intent intent = new Intent(Intent.ACTION_CALL,uri);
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
	
	/**
	 * @function 建立连接
	 * 
	 * @param url:请求的url
	 * @param which:标识,根据键值对
	 */
	private void openConn(String url ,int which){
		// Connection gets this activity as its context. start() runs the request on its own
		// thread, so the click handler returns at once.
		Connection conn = new Connection(url, which,0 ,this);
		conn.start();
	}
}
