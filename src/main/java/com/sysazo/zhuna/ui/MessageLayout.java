/*
 * Displays one notice passed in the launching intent as a serialized GongGao under the key
 * gonggao. It shows the notice's title, and either its content or a centred placeholder when the
 * content is an empty string. The header icons, call dialog and options menu work as on the other
 * screens, including the favourite-hotel and FAQ requests and the confirmed app-wide exit. Request
 * results come back as broadcasts that dialogReceiver handles only while this screen is resumed.
 * Back and the back icon simply finish this screen rather than opening ZhunaMain.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.GongGao;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class MessageLayout extends MyActivity {
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	/**
	 * Holds the notice read from the extras. It stays null when the intent carries none, and the
	 * title and content views then keep their layout text.
	 */
	private GongGao gonggao;
	private TextView title;
	private TextView content;
	private ISharedPreferences isp;
	private ISharedPreferences config;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_layout);
		
		back = (ImageView)findViewById(R.id.back);
		phoneCall = (ImageView)findViewById(R.id.phonecall);
		home = (ImageView)findViewById(R.id.home);
		title = (TextView)findViewById(R.id.infor_title);
		content = (TextView)findViewById(R.id.infor_content);
		
		Bundle bundle = getIntent().getExtras();
		// Checks both the bundle and the serialized entry, so the screen still opens without a
		// notice.
		if(bundle != null && bundle.getSerializable("gonggao") != null){
			gonggao = (GongGao)bundle.getSerializable("gonggao");
			title.setText(gonggao.getTitle());
			//公告的内容
			if(gonggao.getContent().equals("")){
				content.setText(R.string.noinformation);
				content.setGravity(Gravity.CENTER);
			}else{
				content.setText(gonggao.getContent());
			}				
		}
		
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}

	/**
	 * MyActivity requires this hook. Setup is done in onCreate(Bundle) instead.
	 */
	@Override
	public void onCreate() {
		
		
	}
	
	private View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MessageLayout.this.finish();
		}
	};
	private View.OnClickListener phonecallListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A fresh dialog is created per tap, and its listeners capture it through final
			// locals.
			final Dialog callDialog = new Dialog(MessageLayout.this);
    		LayoutInflater inflater = getLayoutInflater();
    	    final  View view = inflater.inflate(R.layout.callphone, null);
    	    callDialog.setTitle(R.string.call_tel_hint);
    	    callDialog.setContentView(view);
    	    callDialog.show();
    	    
    	    final TextView callTel = (TextView)view.findViewById(R.id.calltel);
    	    final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
    	    Button callTel_btn = (Button)view.findViewById(R.id.call_tel);
    	    Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
    	    Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
    	    
    	    //拨打电话
    	    callTel_btn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				// Joins the pieces left after splitting on dashes. For example, 400-000-0000
    				// gives tel:4000000000, and ACTION_CALL dials it without the dialer screen.
    				String [] numbers = callTel.getText().toString().split("-");
    				String finalcall = "";
    				for(int i =0; i< numbers.length; i++){
    					finalcall += numbers[i];
    				}				
    				Uri uri = Uri.parse("tel:"+finalcall.trim());   
	                Intent intent = new Intent(Intent.ACTION_CALL, uri);   
	                startActivity(intent);
    			}
    		});
    	    //预订电话
    		bookingTel_btn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				String [] numbers = bookingTel.getText().toString().split("-");
    				String finalcall = "";
    				for(int i =0; i< numbers.length; i++){
    					finalcall += numbers[i];
    				}			
    				Uri uri = Uri.parse("tel:"+finalcall.trim());   
	                Intent intent = new Intent(Intent.ACTION_CALL, uri);   
	                startActivity(intent);
    			}
    		});
    		cancel_btn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				// Closes the dialog; nothing is dialled.
    				callDialog.cancel();
    			}
    		});
		}
	};
	private View.OnClickListener homeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Goes to the main screen and finishes this one, so back does not return here.
			Intent intent = new Intent(MessageLayout.this,ZhunaMain.class);
			startActivity(intent);
			MessageLayout.this.finish();
		}
	};
	
	@Override
	protected void onResume() {
		// Three actions are registered in onResume and dropped in onPause. find_password is not
		// among them, so that broadcast is ignored on this screen.
		IntentFilter dfilter = new IntentFilter();
		dfilter.addAction("search_stay");
		dfilter.addAction("read_faq");
		dfilter.addAction("thread_fail");

		registerReceiver(dialogReceiver, dfilter);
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
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			// Every branch starts by cancelling the progress dialog that the menu requests opened.
			if(intent.getAction().equals("search_stay")){
				IDialog.cancelDialog();
				// Reuses the incoming intent with its extras as the launch intent for OftenInStay,
				// and closes this notice.
				intent.setClass(MessageLayout.this, OftenInStay.class);
				startActivity(intent);
				MessageLayout.this.finish();
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				// Opens FaqView only for a non-empty list in Configs. An empty or null list just
				// ends the wait.
				if(Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0){
					intent.setClass(MessageLayout.this, FaqView.class);
					startActivity(intent);
				}
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				// A failed request replaces the progress dialog with the no-data dialog.
				IDialog.showNoDataDialog(MessageLayout.this);					
			}
			
		}
	};
	
	// 按键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes this screen. Returning false for every key leaves the event marked as
		// unhandled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Ids 2 to 7 match the cases in onOptionsItemSelected, and the fourth argument fixes their
		// order on screen.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);		
		return true;
	}
	
	//菜单事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every id, including the default case.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			//返回首页
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			this.finish();
			break;
		case 3:
			//服务电话
			showCallDialog("400-000-0000");
			break;

		case 4:
			//常住酒店
			if(isp.getValue("uid") != null && isp.getValue("key") != null){
				Connection conn = new Connection("http://api.hotelbooking.example/utf-8/" + 
						"u.myhotel.php?" + "u=YOUR_USER_ID&m=YOUR_API_KEY" + "&uid=" + isp.getValue("uid") + "&key=" + isp.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			}else{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
			    errorDialog.setTitle(R.string.enterhint);
			    errorDialog.setNegativeButton(R.string.confirm, null);
			    errorDialog.show();
			}
			break;
		case 5:
			//关于我们
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			//常见问题
		 	Connection conn = new Connection("http://api.hotelbooking.example/utf-8/" + 
    				"faq.php", 10, 0, this);
    		conn.start();
    		IDialog.showDialog(this);
    		break;
		case 7:
			//退出程序
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
	    	closeApplication.setTitle(R.string.close_confirm);
	    	closeApplication.setMessage(R.string.close_app);
	    	// Confirming wipes the stored login and hotel name and the Configs user, then
	    	// broadcasts the exit action that every MyActivity listens for.
	    	closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isp.putValue("enteruser", null);//用户名
					isp.putValue("uid", null);//user-id
					isp.putValue("key", null);//key
					config.putValue("hotelname", null);
					Configs.setLoginorout(false);
					Configs.setUser(null);
					Intent intent = new Intent(getPackageName() + "." + "ExitListenerReceiver");
					sendBroadcast(  intent );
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
	
	//显示客服电话
	private void showCallDialog(String phone){
		final Dialog callDialog = new Dialog(this);
		LayoutInflater inflater = getLayoutInflater();
	    final  View view = inflater.inflate(R.layout.callphone, null);
	    callDialog.setTitle(R.string.mcall_tel_hint);
	    callDialog.setContentView(view);
	    callDialog.show();
	    
	    final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
	    bookingTel.setText(phone);
	    Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
	    Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
	    bookingTel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String [] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for(int i =0; i< numbers.length; i++){
					finalcall += numbers[i];
				}			
				Uri uri = Uri.parse("tel:"+finalcall.trim());   
                Intent intent = new Intent(Intent.ACTION_CALL, uri);   
                startActivity(intent);
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}
	private void openConn(String uri, int temp){
		Connection conn = new Connection(uri, temp, 0,this);
		conn.start();
	}
}
