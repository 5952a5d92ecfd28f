/*
 * Shows the user's frequently stayed hotels, grouped under city headers, and reacts to taps and
 * menu choices. prepareData flattens the city tree in Configs.getMyHotellist() into myhotellist,
 * and the anonymous BaseAdapter renders that flat list. Tapping a hotel either hands it back to
 * the caller as a result or starts a Connection to fetch hotel details. Deleting a hotel also
 * starts a Connection and records the row in pos. dialogReceiver is registered only between
 * onResume and onPause; it dismisses the progress dialog, reads results left in Configs, then
 * chains to the room request, opens HotelDetail, updates the list after a delete or opens the FAQ.
 */
package com.sysazo.zhuna.ui;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.MyHotel;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OftenInStay extends MyActivity {
    private ImageView back;//返回键
    private ImageView phoneCall;//电话图标
    private ImageView home;//回到主页面图标
    private ListView oftenStayList=null;//常住酒店列表
    private List<Map<String,Object>> data;
    private ISharedPreferences isp;//用于存储用户数据
    private ISharedPreferences config;
    private Vector<MyHotel> myhotellist;//常住酒店的list对象
    /**
     * Both dates are computed once, when the activity object is built, so they stay fixed for the
     * activity's life. intoDate is today as year/month/day; the month gets +1 because Calendar
     * months start at 0.
     */
    private Calendar calendar = Calendar.getInstance();
    private String intoDate=calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH); //当前的入住日期
    /**
     * Tomorrow is built by passing day+1 to a lenient GregorianCalendar, which rolls over: day 31
     * of a 31-day month becomes the 1st of the next month. "yyyy/M/d" has no zero padding, which
     * matches the hand-built intoDate.
     */
    private String leaveDate=new SimpleDateFormat("yyyy/M/d").format(new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+1).getTime()); //当前的离店日期
    /**
     * Adapter position of the hotel whose delete request is pending; the controller_hotel branch
     * of dialogReceiver removes this row.
     */
    private int pos=0;
    private Bundle bundle=null;//包含传递的bundle数据
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oftenstay);
        // 2.取得组件
        back=(ImageView)findViewById(R.id.back);
        phoneCall=(ImageView)findViewById(R.id.phonecall);
        home=(ImageView)findViewById(R.id.home);
        oftenStayList=(ListView)findViewById(R.id.oftenstay_list);
        isp=new ISharedPreferences(this,"userinfo");
        config=new ISharedPreferences(this,"config");
        // With no cached hotels, a centered text is overlaid and no adapter is set, so the list
        // has no rows. Otherwise prepareData must run before setAdapter, because getCount reads
        // myhotellist.
        if(Configs.getMyHotellist().size()<=0){
        	TextView nodataView = new TextView(this);
			nodataView.setText("暂时没有信息!");
			nodataView.setGravity(android.view.Gravity.CENTER); 
			nodataView.setTextSize(20); 
			addContentView(nodataView, new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        }
        else{
        	prepareData();//准备列表需要的数据
        	oftenStayList.setAdapter(adapter);//给listview添加适配器
        	oftenStayList.setSelector(android.R.color.transparent);
        }
        oftenStayList.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_2));
        // A cache color hint of 0 (transparent) keeps the list from painting a solid color over
        // the background drawable while it scrolls.
        oftenStayList.setCacheColorHint(0);
        // 3.绑定事件
        oftenStayList.setOnItemClickListener(hotelListener);
        back.setOnClickListener(backListener);
        phoneCall.setOnClickListener(phonecallListener);
        home.setOnClickListener(homeListener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes to Myzhuna when Configs.getOftenwhich() is 2 and to ZhunaMain otherwise,
    	// finishing this screen in both cases. Every key, back included, returns false, so the
    	// event is reported as not consumed.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		if(Configs.getOftenwhich()==2){
    			Intent intent=new Intent();
    			intent.setClass(OftenInStay.this, Myzhuna.class);
    			startActivity(intent);
    			finish();
    		}
    		else{
    			Intent intent=new Intent(this,ZhunaMain.class);
    			startActivity(intent);
    			finish();
    		}
    	}
    	return false;
    	 
    }

	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so results broadcast while
		// the screen is paused are not handled by this activity.
		IntentFilter filter=new IntentFilter();
		filter.addAction("hotel_information");
		filter.addAction("thread_fail");
		filter.addAction("room_information");
		filter.addAction("controller_hotel");
		filter.addAction("search_stay");//搜索
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);//反注册广播接收者
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 2 to 7 added here are the cases matched in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);

		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:
			showCallDialog("400-000-0000");
			break;
		case 4:
			// This screen is already the frequent-hotel view, so this item only shows a toast
			// built from three strings.
			String already=getResources().getString(R.string.already);
			String viewname=getResources().getString(R.string.oftenstayhotel);
			String view=getResources().getString(R.string.view);
			Toast.makeText(this, already+viewname+view,
	                Toast.LENGTH_LONG).show();
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// The progress dialog shown next is dismissed by the read_faq or thread_fail branch of
			// dialogReceiver.
			Connection conn=new Connection("http://m.api.lodging.example/utf-8/faq.php", 10, 0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);// 设置标题
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,new  DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirmation, the stored login (enteruser, uid, key) and hotelname are
					// cleared and the login state in Configs is reset. Then a broadcast named
					// after the package is sent for its receivers to handle.
					isp.putValue("enteruser", null);
	                isp.putValue("uid", null);
	                isp.putValue("key", null);
	                config.putValue("hotelname", null);
	                Configs.setLoginorout(false);
	                Configs.setUser(null);
	                Intent intent=new Intent(getPackageName()+".ExitListenerReceiver");
					sendBroadcast(intent);
				}
				
			});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		return true;
	}
	 //准备列表数据的方法
	private void prepareData(){
		// Each city entry is followed by its own hotels, so two cities holding 2 and 1 hotels give
		// 5 rows: city A, hotel, hotel, city B, hotel. getView and the click listener tell header
		// rows from hotel rows by whether cityname or hotelName is null.
		myhotellist = new Vector<MyHotel>();
		Vector<MyHotel> mHotellist=Configs.getMyHotellist();
		for(int i=0;i<mHotellist.size();i++){
			MyHotel mHotel=mHotellist.get(i);
			Vector<MyHotel> mHotelchild=mHotel.getMHotellist();//得到每个城市的常住酒店子集合
			myhotellist.add(mHotel);
			for(int j=0;j<mHotelchild.size();j++){
				MyHotel myHotel=mHotelchild.get(j);
				myhotellist.add(myHotel);
			}
		}
	}
	//常住酒店列表的点击监听器
	private OnItemClickListener hotelListener=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// The price in Configs is reset to 0 on every tap, before any branch runs, header
				// rows included.
				Configs.setPrice(0);
				// Header rows have no hotel name, so tapping them does nothing else.
				if(myhotellist.get(position).getHotelName()!=null){
					bundle=getIntent().getExtras();
					if(bundle!=null){
						if(bundle.getString("oftenhotel")!=null){
							// With the extra "oftenhotel" equal to "back", the chosen hotel is
							// returned through setResult instead of being fetched.
							if(bundle.getString("oftenhotel").equals("back")){
								Intent intent=new Intent();
							    Bundle bundle=new Bundle();
							    bundle.putSerializable("myHotel", myhotellist.get(position));
							    // Walks upward from the tapped row to the nearest row with a city
							    // name to supply cityid and cityname. Tapping row 4 in the
							    // five-row example checks rows 4 and 3 and stops at city B.
							    for(int i=position;i>-1;i--){
							    	if(myhotellist.get(i).getCityname()!=null){
							    		bundle.putString("cityid", myhotellist.get(i).getCityid());
							    		bundle.putString("cityname", myhotellist.get(i).getCityname());
							    		break;
							    	}
							    }
							    intent.putExtras(bundle);
							    setResult(Activity.RESULT_OK,intent);
							    finish();
							}
							else{
								Toast.makeText(OftenInStay.this, R.string.error, Toast.LENGTH_LONG).show();
							}
						}
						else{
							// With no "oftenhotel" extra, hotel info is requested as type 4; the
							// hotel_information branch of dialogReceiver continues from there.
							openConn("http://m.api.lodging.example/utf-8/hotelinfo.asp?u=YOUR_USER_ID&m=YOUR_API_KEY&hid="+myhotellist.get(position).getHotelid(), 4);
							IDialog.showDialog(OftenInStay.this);
						}
							 
					}
					else{
						openConn("http://m.api.lodging.example/utf-8/hotelinfo.asp?u=YOUR_USER_ID&m=YOUR_API_KEY&hid="+myhotellist.get(position).getHotelid(), 4);
						IDialog.showDialog(OftenInStay.this);
					}
					

				}
		}
	};
    //返回键监听器
	private OnClickListener backListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//电话按钮监听器
	private OnClickListener phonecallListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both call buttons split the shown number on '-' and join the parts, so "12-34" is
			// dialed as "1234". ACTION_CALL dials at once instead of opening the dialer.
			Dialog callDialog=new Dialog(OftenInStay.this);
			View view = OftenInStay.this.getLayoutInflater().inflate(R.layout.callphone, null);// 通过布局文件获取View
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);//将layout设为diloag的显示View
			callDialog.show();//显示diloag
			final TextView callTel=(TextView)view.findViewById(R.id.calltel);
			final TextView bookingTel=(TextView)view.findViewById(R.id.bookingtel);
			Button callTel_btn=(Button)view.findViewById(R.id.call_tel);
			Button bookingTel_btn=(Button)view.findViewById(R.id.booking_tel);
			Button cancel_btn=(Button)view.findViewById(R.id.call_cancel);//取消按钮
			callTel_btn.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] numbers = callTel.getText().toString().split("-");     //解析字符串,将'-'去掉.否则不能拨出电话
					String finalcall="";
					for(int i=0;i<numbers.length;i++){
						finalcall +=numbers[i];
					}
					Uri uri=Uri.parse("tel:"+finalcall.trim());//准备拨号数据。
					Intent intent=new Intent(Intent.ACTION_CALL,uri);
					startActivity(intent);
					
				}
			});
			bookingTel_btn.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split("-");     //解析字符串,将'-'去掉.否则不能拨出电话
					String finalcall="";
					for(int i=0;i<numbers.length;i++){
						finalcall +=numbers[i];
					}
					Uri uri=Uri.parse("tel:"+finalcall.trim());//准备拨号数据。
					Intent intent=new Intent(Intent.ACTION_CALL,uri);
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
	};
	//小房子按钮监听器
	private OnClickListener homeListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(OftenInStay.this,ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	//适配器直接继承Baseadapter类
	private BaseAdapter adapter=new BaseAdapter() {
		@Override
		public int getCount() {
			// Only prepareData fills myhotellist, and the adapter is attached only after it has
			// run.
			return myhotellist.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers get the position as an Integer, not the MyHotel at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Row views are recycled, so both branches set padding, text color, background and
			// button state every time. Without that, a header's hidden delete button could carry
			// over to a hotel row.
			if(view==null){
				view = OftenInStay.this.getLayoutInflater().inflate(R.layout.ofteninstay, null);
			}
			RelativeLayout hotelinfomation=(RelativeLayout)view.findViewById(R.id.hotelinfomation);
			TextView hotelName=(TextView)view.findViewById(R.id.hotel_name);
			Button deleteHotel=(Button)view.findViewById(R.id.delete_hotel);
			if(myhotellist.get(position).getCityname()!=null){
				hotelinfomation.setPadding(10, 5, 5, 5);
				hotelName.setTextColor(Color.WHITE);
				hotelName.setText(myhotellist.get(position).getCityname());
				view.setBackgroundResource(R.drawable.remenchengshi); 
				deleteHotel.setVisibility(View.GONE);
				deleteHotel.setEnabled(false);
			}
			else{
				hotelinfomation.setPadding(10, 10, 10, 10);
				hotelName.setTextColor(Color.BLACK);
				hotelName.setText(myhotellist.get(position).getHotelName());
				view.setBackgroundResource(R.drawable.kuang_middle2l); 
				deleteHotel.setVisibility(View.VISIBLE);
				deleteHotel.setEnabled(true);
			}
			// The listener is set again on every bind so that it captures this row's position and
			// not that of the view's previous use.
			deleteHotel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder dialog=new AlertDialog.Builder(OftenInStay.this);
					dialog.setTitle(R.string.deleteconfirm);
					dialog.setPositiveButton(R.string.confirm,new  DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A delete is sent only when both uid and key are stored. The hotel id
							// goes to Configs, the request type is 16, "hotelcontroller" is marked
							// delete_hotel, and pos records the row that the controller_hotel
							// branch removes.
							if(isp.getValue("uid")!=null&&isp.getValue("key")!=null){
								String uid=isp.getValue("uid");
								String key=isp.getValue("key");
								Configs.setHotelid(myhotellist.get(position).getHotelid());
								openConn("http://m.api.lodging.example/utf-8/u.delmyhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="+uid+"&key="+key+"&hotelid="+myhotellist.get(position).getHotelid(), 16);
								IDialog.showDialog(OftenInStay.this);
								isp.putValue("hotelcontroller", "delete_hotel");
								pos=position;
							}
							else{
								Toast.makeText(OftenInStay.this, R.string.connectionerror, Toast.LENGTH_SHORT).show();
							}
							
						}
						
					});
					dialog.setNegativeButton(R.string.cancel, null);
					dialog.show();
				}
			});
			return view;
		}
		
	};
	private BroadcastReceiver dialogReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("hotel_information")){
				IDialog.cancelDialog();
				// A loaded hotel leads to a room request (type 6) for today through tomorrow. The
				// room_information branch then opens the detail screen.
				if(Configs.getHotel()!=null){
            		openConn("http://www.api.lodging.example/e/json.php?u=YOUR_USER_ID&m=YOUR_API_KEY&hid="+Configs.getHotel().getId()+"&tm1="+intoDate+"&tm2="+leaveDate, 6);
            	}
            	else{
            		IDialog.cancelDialog();
            		IDialog.showNoDataDialog(OftenInStay.this);
            	}
			}
			else if(intent.getAction().equals("room_information")){
				IDialog.cancelDialog();
				// The dates are stored both as extras and in Configs, with star "0" and from set
				// to 1, before HotelDetail opens.
				Intent hdIntent=new Intent(OftenInStay.this, HotelDetail.class);
				Bundle bundles=new Bundle();
				bundles.putSerializable("hotel",Configs.getHotel());
				bundles.putString("intodate", intoDate);
				bundles.putString("leavedate", leaveDate);
				Configs.setIntodate(intoDate);
				Configs.setOffdate(leaveDate);
        		bundles.putString("star","0");
        		Configs.setFrom(1);
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);
			}
			else if(intent.getAction().equals("controller_hotel")){
				IDialog.cancelDialog();
				AlertDialog.Builder dialog=new AlertDialog.Builder(OftenInStay.this);
				// A missing result shows the no-data dialog, an error text shows an error dialog,
				// and a null error counts as a successful delete.
				if(Configs.getControllerHotel()!=null){
					if(Configs.getControllerHotel().getError()==null){
						dialog.setTitle(R.string.deletesuccess);
						dialog.setNegativeButton(R.string.confirm, null);
						dialog.show();
						if(myhotellist.size()==0){
						    TextView nodataView = new TextView(OftenInStay.this);
						    nodataView.setText(R.string.noinformation);
						    nodataView.setGravity(android.view.Gravity.CENTER); 
						    nodataView.setTextSize(20); 
						    OftenInStay.this.addContentView(nodataView, new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
						}
						else{
							// The row at pos is removed; if the last row is then a header (null
							// hotel name), that header is removed too. With rows city A, hotel,
							// city B, hotel, deleting row 3 leaves city B last, so it is dropped
							// as well. Setting the adapter again refreshes the list.
							myhotellist.remove(pos);
							if(myhotellist.get(myhotellist.size()-1).getHotelName()==null){
								myhotellist.remove(myhotellist.get(myhotellist.size()-1));
							}
							
							oftenStayList.setAdapter(adapter);
							if(myhotellist.size()==0){
							    TextView nodataView = new TextView(OftenInStay.this);
							    nodataView.setText(R.string.noinformation);
							    nodataView.setGravity(android.view.Gravity.CENTER); 
							    nodataView.setTextSize(20); 
							    OftenInStay.this.addContentView(nodataView, new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
								
							}
						}
					}
					else{
						dialog.setTitle(R.string.error);
						dialog.setMessage(Configs.getControllerHotel().getError());
						dialog.setNegativeButton(R.string.confirm, null);
						dialog.show();
					}
				}
				else{
					IDialog.showNoDataDialog(OftenInStay.this);
				}
			}
			else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// A null or empty FAQ list ends here quietly; the progress dialog has already been
				// dismissed.
				if (Configs.getFaqlist() == null || Configs.getFaqlist().size() <= 0) {
					return;
				}

				// The received intent is redirected to FaqView, so any extras it carries go with
				// it.
				intent.setClass(OftenInStay.this, FaqView.class);
				startActivity(intent);
			}
			else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
        		// Every request started from this screen shows this same timeout dialog when the
        		// thread_fail broadcast arrives.
        		IDialog.showTimeoutDialog(OftenInStay.this);
        	}
		}
		
	};
	//拨打电话方法，其中num为电话号码
		private void showCallDialog(final String num) {
			// Uses the same callphone layout as the header phone button, but fills and wires only
			// the booking number field with num; its other call button gets no listener.
			Dialog callDialog=new Dialog(OftenInStay.this);
			View view = OftenInStay.this.getLayoutInflater().inflate(R.layout.callphone, null);// 通过布局文件获取View
			callDialog.setTitle(R.string.mcall_tel_hint);
			callDialog.setContentView(view);//将layout设为diloag的显示View
			callDialog.show();//显示diloag
			final TextView bookingTel=(TextView)view.findViewById(R.id.bookingtel);
			bookingTel.setText(num);
			Button bookingTel_btn=(Button)view.findViewById(R.id.booking_tel);
			Button cancel_btn=(Button)view.findViewById(R.id.call_cancel);
			bookingTel_btn.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split("-");     //解析字符串,将'-'去掉.否则不能拨出电话
					String finalcall="";
					for(int i=0;i<numbers.length;i++){
						finalcall +=numbers[i];
					}
					Uri uri=Uri.parse("tel:"+finalcall.trim());//准备拨号数据。
					Intent intent=new Intent(Intent.ACTION_CALL,uri);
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
		 * temp selects the request kind: this class uses 4 for hotel info, 6 for rooms, 10 for the
		 * FAQ and 16 for deletes. Each call starts a new Connection with this activity as its
		 * context.
		 */
		private void openConn(String uri, int temp) {
			Connection conn = new Connection(uri, temp, 0, this);
			conn.start();
		}

		@Override
		public void onCreate() {}
}
