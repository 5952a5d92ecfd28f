/*
 * Lets the user send feedback: a category picked from a spinner, a phone number and free text. On
 * submit it builds an encoded GET query and starts a Connection on its own thread while IDialog
 * shows a waiting dialog. Results come back as broadcasts that dialogReceiver handles only while
 * the screen is resumed. That receiver reads what the request left in Configs and shows a success,
 * timeout or failure dialog, or moves on to another screen. The options menu and the phone icon
 * add call dialogs, navigation, FAQ and often-stayed-hotel requests, and an exit that clears the
 * stored login.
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QuestionBack extends MyActivity {
    private Spinner backType = null;
    private EditText mobilePhoneNumber = null;
    private EditText backContent = null;
    private Button submitQuestion = null;
    private ImageView back = null;
    private ImageView phoneCall = null;
    private ImageView home = null;

    /**
     * device holds the URL-encoded build model and imei the raw device id; both are appended to
     * every feedback query.
     */
    private String device;
    private String imei;
    /**
     * isp reads the "userinfo" store (uid, key, username, enteruser); config is the "config"
     * store, touched here only to clear hotelname on exit.
     */
    private ISharedPreferences isp;
    private ISharedPreferences config;
    /**
     * Spinner labels in display order; sendListener indexes this array by the selected position,
     * so setSpinner must fill it before any submit.
     */
    private String[] type;
    private ArrayAdapter<String> adapter;
    
    // 返回按钮的监听事件
    private OnClickListener backListener = new OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    
	    finish();
	}
    };
    
    //拨Booking电话的监听事件
    private OnClickListener phonecallListener = new OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    
	    // A new dialog is inflated on each tap, so the listeners below are bound to this dialog's
	    // own views.
	    final Dialog callDialog = new Dialog(QuestionBack.this);
	    View view = getLayoutInflater().inflate(R.layout.callphone,null);
	    callDialog.setTitle(R.string.call_tel_hint);
	    callDialog.setContentView(view);
	    callDialog.show();
	    
	    final TextView callTel = (TextView)view.findViewById(R.id.calltel);
	    final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
	    	    
	    Button callTel_btn = (Button)view.findViewById(R.id.call_tel);
	    Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
	    Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
	    
	    callTel_btn.setOnClickListener( new OnClickListener() {
		
		@Override
		public void onClick(View v) {		    
		    
		    // Dashes are stripped before dialing, e.g. "400-000-0000" splits into three parts
		    // joined as "4000000000", giving "tel:4000000000". ACTION_CALL places the call
		    // directly and needs the CALL_PHONE permission.
		    String[] numbers = callTel.getText().toString().trim().split("-");
		    String finalcall = "";
		    for(int i=0;i<numbers.length;i++) {
			finalcall += numbers[i];
		    }
		    Uri uri = Uri.parse("tel:" + finalcall);			
		    Intent intent = new Intent(Intent.ACTION_CALL, uri);
		    startActivity(intent);
		}
	    });
	    
	    //客服电话的按钮监听事件
	    bookingTel_btn.setOnClickListener( new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    
		    
		    // Same dash stripping as above, applied to the number shown in the bookingtel view.
		    String[] numbers = bookingTel.getText().toString().trim().split("-");
		    String finalcall = "";
		    for(int i=0;i<numbers.length;i++) {
			finalcall += numbers[i];
		    }
		    Uri uri = Uri.parse("tel:" + finalcall);			
		    Intent intent = new Intent(Intent.ACTION_CALL, uri);
		    startActivity(intent);
		}
	    });
	    
	    //取消按钮监听事件
	    cancel_btn.setOnClickListener( new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    
		    callDialog.cancel();			
		}
	    });
	}
    };
    
    //Home按钮的监听事件
    private OnClickListener homeListener = new OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    
	    // finish() keeps this screen from staying under the main screen on the back stack.
	    Intent intent = new Intent(QuestionBack.this,ZhunaMain.class);
	    startActivity(intent);
	    finish();
	}
    };
    
    //发送按钮的监听事件
    private OnClickListener sendListener = new OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    
		// Position 0 to 6 selects one of the seven labels built in setSpinner.
		int item = backType.getSelectedItemPosition();
		String mobilephone = mobilePhoneNumber.getText().toString();
		String typeValue = "";
		String content = "";
		// If encoding throws, content stays "" and the check below shows the hint instead of
		// sending.
		try {
		    typeValue = URLEncoder.encode(type[item],"utf-8");
		    content = URLEncoder.encode(backContent.getText().toString(),"utf-8");
		}catch(UnsupportedEncodingException e) {
		    
		    e.printStackTrace();
		}
		
		// The check runs on the encoded text, so whitespace-only input still counts as content: "
		// " encodes to "++".
		if(!mobilephone.equals("") && !content.equals("")) {
		    
		    // lx carries the encoded category label and mobile is encoded here; device was already
		    // encoded in onCreate.
		    String submitUri = "http://www.hotelfeedback.example/index.php/hotel/hotel/feedback?u=YOUR_USER_ID&m=YOUR_API_KEY"+"&lx="+typeValue+"&mobile="+Uri.encode(mobilephone)+"&Content="+content+"&device="+device+"&imie="+imei+"&platform=android&channel=" + Configs.getChannel();
		    // The request runs on its own thread; the waiting dialog stays up until a broadcast
		    // branch in dialogReceiver cancels it.
		    openConn(submitUri,11);
		    IDialog.showDialog(QuestionBack.this);
		} else {
		    
		    AlertDialog.Builder hintDialog = new AlertDialog.Builder(QuestionBack.this);
		    hintDialog.setTitle(R.string.mpnumber_or_content);
		    hintDialog.setNegativeButton(R.string.confirm, null);
		    hintDialog.show();
		}
		
	}
    };
    
    /**
     * Dispatches on the action string, and every branch first cancels the waiting dialog.
     */
    private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
	
	@Override
	public void onReceive(Context context ,Intent intent) {
	    
	    if(intent.getAction().equals("thread_over")) {
		
		IDialog.cancelDialog();
		// A non-null feedback result in Configs means success; null is reported as a timeout.
		if(Configs.getFeedBack() != null) {
		    
		    IDialog.sumbitSuccessDialog(QuestionBack.this);
		}else {
		    
		    IDialog.showTimeoutDialog(QuestionBack.this);
		}
	    }else if(intent.getAction().equals("search_stay")) {
		
		IDialog.cancelDialog();
		
		// The received intent is re-targeted rather than copied, so any extras it carries reach
		// OftenInStay.
		intent.setClass(QuestionBack.this,
				OftenInStay.class);
		startActivity(intent);
		finish();
	    }else if(intent.getAction().equals("read_faq")) {
		
		IDialog.cancelDialog();
		// With a null or empty FAQ list the dialog closes and the user stays on this screen.
		if(Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
		    
		    intent.setClass(QuestionBack.this,FaqView.class);
		    startActivity(intent);
		    finish();
		} 
		    
	    }else if(intent.getAction().equals("thread_fail")) {
		
		IDialog.cancelDialog();
		IDialog.sumbitFailDialog(QuestionBack.this);
	    }
	}
    };
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
	super.onCreate(savedInstanceState);
	
	// Must come before setContentView, or Android throws when the title feature is requested.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
        setContentView(R.layout.question_back);
        
        // 获取IMEI串号和手机型号
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        // Encoded because a model name may contain spaces or symbols that would break the query.
        device = Uri.encode(android.os.Build.MODEL);
        
        backType = (Spinner)findViewById(R.id.back_type);
        mobilePhoneNumber = (EditText)findViewById(R.id.mobilephonenum);
        backContent = (EditText)findViewById(R.id.back_content);
        submitQuestion = (Button)findViewById(R.id.submit_question);
        back = (ImageView)findViewById(R.id.back);
        phoneCall = (ImageView)findViewById(R.id.phonecall);
        home = (ImageView)findViewById(R.id.home);
        
        isp = new ISharedPreferences(this,"userinfo");
        config = new ISharedPreferences
        (this,"config");
        
        // 已登录时填入用户名；没有登录的情况下，从SIM卡中获取电话号码
	if (Configs.isLoginorout()) {
	    
	    // A logged-in user gets the stored username only when uid and key are both saved;
	    // otherwise the field stays empty.
	    if(isp.getValue("uid") != null && isp.getValue("key") != null) {
		
		
		mobilePhoneNumber.setText(isp.getValue("username"));
	    }
	} else {

	    if (tm.getLine1Number() != null
		    && !tm.getLine1Number().equals("")) {

		// A number containing "+" loses its first three characters, e.g. "+8613800000000" becomes
		// "13800000000".
		if (tm.getLine1Number().indexOf("+") > -1) {

		    mobilePhoneNumber.setText(tm.getLine1Number().substring(3, tm
			    .getLine1Number().length()));
		} else {

		    mobilePhoneNumber.setText(tm.getLine1Number());
		}
	    }
	}
            
        // Listeners are attached only after the views and the type array exist.
        setSpinner(backType);
        submitQuestion.setOnClickListener(sendListener);
        back.setOnClickListener(backListener);
        phoneCall.setOnClickListener(phonecallListener);
        home.setOnClickListener(homeListener);
    }
    
    /**
     * Satisfies the no-argument onCreate declared by MyActivity; this screen needs nothing there.
     */
    @Override
    public void onCreate() {
    }
    
    /**
     * Back goes to the main screen; false is returned for every key, so the event is never
     * reported as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    Intent intent = new Intent(this,ZhunaMain.class);
	    startActivity(intent);
	    finish();
	}
        return false;
    }
    
    @Override
    protected void onResume() {
    
    	// Registering here and unregistering in onPause keeps the pair balanced, so results are
    	// handled only while visible.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("thread_over");
    	filter.addAction("thread_fail");
    	filter.addAction("search_stay");
    	filter.addAction("read_faq");
    	registerReceiver(dialogReceiver,filter);
    	super.onResume();
	MobclickAgent.onResume(this);
    }
    
    protected void onPause() {
	    unregisterReceiver(dialogReceiver);
	    super.onPause();
	    
	    // Closes the analytics session opened in onResume.
	    MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop() {
	
	super.onStop();
    }
    
    //选项菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	
	super.onCreateOptionsMenu(menu);
	
	// Ids FIRST+1 to FIRST+6 must match the cases in onOptionsItemSelected.
	menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
	menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
	menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
	menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(R.drawable.guanyu);
	menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(R.drawable.faq_menu);
	menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
	
	return true;
    }
    
    //选项菜单里的条目点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	super.onOptionsItemSelected(item);
	
	switch(item.getItemId()) {
	    
	case Menu.FIRST + 1: {
	    // 返回主页
	    
	    Intent indexIntent = new Intent(this,ZhunaMain.class);
	    startActivity(indexIntent);
	    finish();
	    break;
	}
	case Menu.FIRST + 2:  //客户电话
	    
	    // Fixed service number shown in the bookingtel view of the call dialog.
	    showCallDialog("400-000-0000");
	    break;
	    
	case Menu.FIRST + 3: {  // 功能描述：常住酒店
	    
	    // The often-stayed hotel request needs both uid and key; without them an alert is shown
	    // and no request is made.
	    if(isp.getValue("uid") == null ||
	       isp.getValue("key") == null) {
	       
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.enterhint);
		errorDialog.setNegativeButton(R.string.confirm, null);
		errorDialog.show();
	    } else { 
	    
		// uid and key are appended unencoded to the query.
		Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="+
						  isp.getValue("uid")+"&key="+ isp.getValue("key"),
						    15,0,this);
		conn.start();
		IDialog.showDialog(this);
	    } 
	    break;
	} case Menu.FIRST + 4: {  // 功能描述： 关于
	    Intent aboutIntent = new Intent(this,About.class);
	    startActivity(aboutIntent);
	    
	    break;
	}
	    
	case Menu.FIRST + 5: {
	    
	    // The read_faq branch of dialogReceiver opens FaqView only if Configs then holds a
	    // non-empty FAQ list.
	    Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/faq.php",10,0,this);
	    conn.start();
	    IDialog.showDialog(this);
	    break;
	}
	    
	case Menu.FIRST + 6: {
	    	   
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			// On confirm the saved login and hotel name are cleared, Configs is reset, and an
			// action formed from the package name plus ".ExitListenerReceiver" is broadcast for
			// its receivers.
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    	
				    
				    	// 清除记住的用户信息
					isp.putValue("enteruser", null);
					isp.putValue("uid", null);
					isp.putValue("key", null);
					config.putValue("hotelname", null);
					Configs.setLoginorout(false);
					Configs.setUser(null);
					
					Intent intent = new Intent(QuestionBack.this.getPackageName()
								+ ".ExitListenerReceiver");
					QuestionBack.this.sendBroadcast(intent);
				}
			});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			
		    
	    
	    break; 
	}
	}
	// True is returned for every item, including ids with no matching case.
	return true;
    }

    /**
     * Builds the seven category labels from string resources; their order fixes which label each
     * spinner position sends as lx.
     */
    private void setSpinner(Spinner spinner) {
	
	String hotelOrder = getResources().getString(R.string.hotel_order);
	String idea = getResources().getString(R.string.idea);
	String updateMessage = getResources().getString(R.string.update_message);
	String recommendHotel = getResources().getString(R.string.recommend_hotel);
	String applicationCollaborate = getResources().getString(R.string.application_collaborate);
	String appQuestion = getResources().getString(R.string.app_question);
	String anotherQuestion = getResources().getString(R.string.another_question);
        type = new String[] {hotelOrder,idea,updateMessage,recommendHotel,applicationCollaborate,appQuestion,anotherQuestion};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter); 
    }
    
    /**
     * Reuses the callphone layout but wires only the booking and cancel buttons; the given number
     * replaces the bookingtel text.
     */
    private void showCallDialog(String phone) {
	
	final Dialog callDialog = new Dialog(QuestionBack.this);
	View view = getLayoutInflater().inflate(R.layout.callphone,null);
	callDialog.setTitle(R.string.mcall_tel_hint);
	callDialog.setContentView(view);
	callDialog.show();
	
	final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
	bookingTel.setText(phone);
	    	    
	Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
	Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
	   
	//客服电话的按钮监听事件
	bookingTel_btn.setOnClickListener( new OnClickListener() {
		
	    @Override
	    public void onClick(View v) {
		    
		    
		// Strips dashes as in the other call dialog: "400-000-0000" dials "4000000000".
		String[] numbers = bookingTel.getText().toString().trim().split("-");
		String finalcall = "";
		for(int i=0;i<numbers.length;i++) {
		    finalcall += numbers[i];
		}
		Uri uri = Uri.parse("tel:" + finalcall);			
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	    }
	});
	       
	//取消按钮监听事件
	cancel_btn.setOnClickListener( new OnClickListener() {
		
	    @Override
	    public void onClick(View v) {
	       
		callDialog.cancel();			
	    }
	});
    }
    
    /**
     * Thin wrapper that passes temp and 0 through to Connection and starts it; callers show the
     * waiting dialog themselves.
     */
    private void openConn(String uri,int temp) {
    	
	Connection conn = new Connection(uri,temp,0,this);
	conn.start();
    }
}
