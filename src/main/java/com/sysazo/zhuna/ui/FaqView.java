/*
 * Shows a list of FAQ question titles taken from Configs.getFaqlist(), and tapping a row opens
 * FaqChildView with that row's 1-based position. onCreate calls setData to build data and
 * answerShow before it attaches the adapter, because the adapter reads both. The header buttons
 * and the options menu lead to the main screen, the call dialogs, the about screen, the
 * frequent-hotel request and a logout that clears stored credentials. dialogReceiver is registered
 * only between onResume and onPause. It cancels the IDialog progress dialog that is shown when the
 * frequent-hotel request starts.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Faq;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FaqView extends MyActivity{
	private ListView faqList = null;
	
	/**
	 * One map per FAQ entry, holding only the "type" key, which becomes the row's question text;
	 * setData replaces the whole list each time it runs.
	 */
	private List<Map<String, Object>> data;
	
	private ImageView back;
	
	private ImageView phoneCall;
	
	private ImageView home;
	
	/**
	 * isp reads the "userinfo" store (uid, key, enteruser) and config reads the "config" store
	 * (hotelname); only the options menu uses them.
	 */
	private ISharedPreferences isp, config;
	
	//标识与答案是否是显示状态
	private Boolean[] answerShow;
	
	/**
	 * Closes this screen without starting another, unlike homeListener and the back key, which
	 * both relaunch ZhunaMain.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FaqView.this.finish();
		}
	}; 
	
	/**
	 * Empty override of the inherited no-argument onCreate; all setup happens in onCreate(Bundle).
	 */
	@Override
	public void onCreate() {};
	/**
	 * 电话 监听
	 */
	private View.OnClickListener phonecallListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new dialog is built on each tap; code never sets the calltel and bookingtel texts,
			// so the numbers dialed are whatever the callphone layout holds.
			Dialog callDialog = new Dialog(FaqView.this);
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
					// Dashes are removed by splitting and joining the pieces, e.g. "12-34-56"
					// gives "123456"; trim only strips whitespace at the ends, so any inner spaces
					// stay in the tel: URI.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for(int i =0 ; i<numbers.length ; i ++){
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// Android allows only when the app holds the CALL_PHONE permission.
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
			// Starts ZhunaMain and finishes this screen, so the FAQ screen is not left on the back
			// stack behind it.
			Intent intent = new Intent(FaqView.this, ZhunaMain.class);
			startActivity(intent);
			FaqView.this.finish();
		}
	};
	
	private AdapterView.OnItemClickListener faqListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(FaqView.this, FaqChildView.class);
			Bundle bundle = new Bundle();
			// Rows are 0-based but the extra is 1-based: tapping the first row sends position 1 to
			// FaqChildView.
			bundle.putInt("position", position+1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * Adapter
	 */
	private BaseAdapter adapter = new BaseAdapter(){
		@Override
		public int getCount() {
			// The row count follows data, so setData must run before the adapter is attached in
			// onCreate.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates faq_list only when none is offered; text,
			// padding, background and visibility are all set again below, so nothing left over
			// from a reused row shows.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.faq_list, null);
			}
			String type = data.get(position).get("type").toString();
			TextView question = (TextView)convertView.findViewById(R.id.question);
			TextView answer = (TextView)convertView.findViewById(R.id.answer);
			question.setPadding(15, 0, 0, 0);
			// The background depends on the row's place: with three rows, row 0 gets kuang_top,
			// row 1 kuang_middle and row 2 kuang_bottom; a single row gets the top background
			// because the first test wins.
			if(position == 0){
				question.setBackgroundResource(R.drawable.kuang_top);
			}else if( position == data.size() - 1){
				question.setBackgroundResource(R.drawable.kuang_bottom);
			}else{
				question.setBackgroundResource(R.drawable.kuang_middle);
			}
			// answerShow is all false after setData and nothing here changes it, so the answer
			// view stays GONE; tapping a row opens a separate screen instead.
			answer.setVisibility(answerShow[position]?View.VISIBLE:View.GONE);
			question.setText(type);
			return convertView;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq);
		faqList = (ListView)findViewById(R.id.faq_list);
		back = (ImageView)findViewById(R.id.back);
		phoneCall = (ImageView)findViewById(R.id.phonecall);
		home = (ImageView)findViewById(R.id.home);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		// Fills data and answerShow before setAdapter, so the first layout pass already sees them.
		this.setData();
		faqList.setAdapter(adapter);
		faqList.setOnItemClickListener(faqListener);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}
	
	private void setData(){
		// FindPassword opens this screen only when Configs.getFaqlist() is non-empty; an empty
		// list leaves the screen with no rows.
		data = new ArrayList<Map<String, Object>>();
		Vector<Faq> faqlist = Configs.getFaqlist();
		Faq faq = new Faq();
		Map<String, Object> item = null;
		for(int i = 0 ; i < faqlist.size() ; i ++){
			faq = faqlist.get(i);
			item = new HashMap<String, Object>();
			item.put("type", faq.getType());
			data.add(item);
		}
		// One flag per row, indexed like data; Boolean array slots start as null, so each is set
		// to false here before getView unboxes it.
		answerShow = new Boolean[data.size()];
		for(int i = 0  ; i < data.size() ; i ++){
			answerShow[i] =  false;
		}
	}
	
	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so it sees broadcasts only
		// while this screen is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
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
		// Back relaunches ZhunaMain instead of returning to the previous screen; false is returned
		// for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(FaqView.this, ZhunaMain.class);
			startActivity(intent);
			this.finish();
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The arguments are group, item id, order and title; ids 2 to 7 are the ones switched on
		// in onOptionsItemSelected.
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
		switch (item.getItemId()) {
		case 2:
			//返回首页
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			FaqView.this.finish();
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
				// Starts the request with Connection arguments 15 and 0, then shows IDialog;
				// dialogReceiver cancels that dialog on "search_stay" or "thread_fail".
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
			Resources res = getResources();
			// The user is already on the FAQ screen, so this only shows a toast built from three
			// string resources; FindPassword fetches the list instead.
			String faqstatus = res.getString(R.string.already);
			String readfaq = res.getString(R.string.view);
			Toast.makeText(this, faqstatus + res.getString(R.string.faq) + readfaq, Toast.LENGTH_LONG).show();
			break;
		case 7:
			//退出程序
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the stored login fields and the saved hotel name and resets the login
					// state and user in Configs, then broadcasts <package>.ExitListenerReceiver;
					// this screen does not finish itself here.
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
			// For "search_stay" the received intent is reused, so its extras reach OftenInStay,
			// and then this screen finishes.
			if(intent.getAction().equals("search_stay")){
				IDialog.cancelDialog();
				intent.setClass(FaqView.this, OftenInStay.class);
				FaqView.this.startActivity(intent);
				FaqView.this.finish();
			}else if(intent.getAction().equals("thread_fail")){
				// For "thread_fail" the progress dialog is replaced by the timeout dialog; any
				// other action is ignored.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(FaqView.this);
			}
		}
	};
	
	/**
	 * 
	 *@function 与客服通电话
	 *
	 *@param phone:电话
	 */
	private void showCallDialog(String phone){
		// Unlike phonecallListener, this fills only bookingtel with the given number and wires
		// only that button and cancel; the calltel button gets no listener.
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
				// The same dash removal as above: "400-000-0000" becomes "4000000000" before it
				// goes into the tel: URI.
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
}
