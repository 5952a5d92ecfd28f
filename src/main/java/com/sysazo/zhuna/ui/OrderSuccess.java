/*
 * Shows the order number held in Configs after a booking is submitted and offers follow-up actions
 * from this screen: going back, going home, phoning support and fetching the order's details.
 * Network requests run as Connection threads while IDialog shows a progress dialog. dialogReceiver
 * is registered in onResume and unregistered in onPause. While it is registered, it closes that
 * dialog when one of five broadcast actions arrives and opens the matching screen. The options
 * menu adds shortcuts that use the same request-and-wait pattern, plus a logout-and-exit path that
 * clears stored user data from both preference stores.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

/**
 * 确认预订退出界面.显示预定订单后的详细信息.
 * 
 */
public class OrderSuccess extends MyActivity
{

  private TextView orderCode;
  private TextView orderDes;
  private ImageView back;
  private ImageView phoneCall;
  private ImageView home;
  private ImageView telimg;
  private Button submitBooking = null;
  /**
   * isp reads the "userinfo" store, where the presence of both uid and key decides whether the
   * user counts as logged in; config reads the "config" store, of which only hotelname is touched
   * here.
   */
  private ISharedPreferences isp,config;
  /**
   * Copied once from Configs in onCreate; bookingListener reads Configs.getOrderid() again instead
   * of using this field.
   */
  private String ordernum;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    // The no-title feature must be requested before setContentView, and the layout must be set
    // before the findViewById calls below, which would otherwise return null.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.order_success);
    isp = new ISharedPreferences(this, "userinfo");
    config = new ISharedPreferences(this, "config");

    back = (ImageView) findViewById(R.id.back);
    phoneCall = (ImageView) findViewById(R.id.phonecall);
    home = (ImageView) findViewById(R.id.home);
    telimg=(ImageView) findViewById(R.id.tel_but);
    submitBooking = (Button) findViewById(R.id.order_submit);
    orderCode = (TextView) findViewById(R.id.order_code);
    orderDes = (TextView) findViewById(R.id.order_success);
    // 从配置类中获取订单号.
    ordernum = Configs.getOrderid();
    // setData reads ordernum, so it has to run after the order number is fetched.
    setData();
    back.setOnClickListener(backListener);
    phoneCall.setOnClickListener(phonecallListener);
    home.setOnClickListener(homeListener);
    submitBooking.setOnClickListener(bookingListener);
    telimg.setOnClickListener(telcallListener);
  }

  /**
   * 设置信息显示的内容.
   */

  private void setData()
  {
    orderCode.setText(ordernum);
    orderDes.setText(R.string.tijiaosuccess);
  }

  /**
   * 后退Listener
   */
  private View.OnClickListener backListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      finish();
    }
  };
  /**
   * 客服电话Listener
   */
  private View.OnClickListener phonecallListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Each tap builds a fresh dialog from the callphone layout; the number fields are looked up
      // in that inflated view, not in the activity's own layout.
      final Dialog callDialog = new Dialog(OrderSuccess.this);
      final View view = OrderSuccess.this.getLayoutInflater().inflate(
          R.layout.callphone, null);
      callDialog.setTitle(R.string.call_tel_hint);
      callDialog.setContentView(view);
      callDialog.show();
      final TextView callTel = (TextView) view.findViewById(R.id.calltel);
      final TextView bookingTel = (TextView) view
          .findViewById(R.id.bookingtel);
      Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
      Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
      Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

      callTel_btn.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          // Hyphens are removed by splitting and rejoining, so "010-1234-5678" becomes
          // "01012345678" before it goes into the tel: URI.
          String[] phone_call = callTel.getText().toString().trim().split("-");
          String finalcall = "";
          for (int i = 0; i < phone_call.length; i++)
          {
            finalcall += phone_call[i];
          }
          Uri uri = Uri.parse("tel:" + finalcall);
          // ACTION_CALL places the call at once without the dialer's confirmation step and needs
          // the CALL_PHONE permission.
          Intent intent = new Intent(Intent.ACTION_CALL, uri);
          startActivity(intent);
        }
      });
      bookingTel_btn.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          // Same hyphen removal as the customer-service button, applied to the booking line's
          // text.
          String[] phone_call = bookingTel.getText().toString().trim().split("-");
          String finalcall = "";
          for (int i = 0; i < phone_call.length; i++)
          {
            finalcall += phone_call[i];
          }
          Uri uri = Uri.parse("tel:" + finalcall);
          Intent intent = new Intent(Intent.ACTION_CALL, uri);
          startActivity(intent);
        }
      });

      cancel_btn.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          // Only this button dismisses the dialog; the call buttons leave it open behind the
          // started call.
          callDialog.cancel();
        }
      });
    }

  };
  
  /**
   * 直接拨打服务电话Listener
   */
  private View.OnClickListener telcallListener = new View.OnClickListener()
  {

        @Override
        public void onClick(View v)
        {
          // Unlike the dialog buttons, this dials a fixed number directly, with no hyphens to
          // strip and no dialog to choose from.
          String finalcall = "4000000000";

          Uri uri = Uri.parse("tel:" + finalcall);
          Intent intent = new Intent(Intent.ACTION_CALL, uri);
          startActivity(intent);
        }
  };

  /**
   * Home键Listener
   */
  private View.OnClickListener homeListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // finish removes this screen, so Back from the main screen does not return to the success
      // page.
      Intent intent = new Intent(OrderSuccess.this, ZhunaMain.class);
      startActivity(intent);
      finish();
    }
  };
  /**
   * 预订信息点击的Listener
   */
  private View.OnClickListener bookingListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Connection conn = new Connection("http://m.api.booking.example/utf-8/"
          + "u.myOrder2.php?fid=" + Configs.getOrderid() + "&key="
          + Configs.getKey(), 21, 0,
          OrderSuccess.this);
      // The progress dialog shown next stays up until dialogReceiver receives one of its actions
      // and cancels it.
      conn.start();
      IDialog.showDialog(OrderSuccess.this);
    }
  };

  @Override
  protected void onResume()
  {
    // The filter lists the five actions dialogReceiver handles; broadcasts with any other action
    // are not delivered to it.
    IntentFilter filter = new IntentFilter();
    filter.addAction("order_information");
    filter.addAction("order_state");
    filter.addAction("search_stay");
    filter.addAction("read_faq");
    filter.addAction("thread_fail");
    registerReceiver(dialogReceiver, filter);
    super.onResume();

    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause()
  {
    // Must pair with registerReceiver in onResume; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    unregisterReceiver(dialogReceiver);
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  private BroadcastReceiver dialogReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
			// Every branch first cancels the progress dialog. The incoming intent is retargeted
			// with setClass and started as is, so any extras the broadcast carried reach the next
			// screen.
			if (intent.getAction().equals("order_information"))
			{
				IDialog.cancelDialog();
				intent.setClass(OrderSuccess.this, OrderManage.class);
				startActivity(intent);
			} else if (intent.getAction().equals("order_state"))
			{
				IDialog.cancelDialog();
				// The state screen opens only when Configs already holds an order state; otherwise
				// the dialog just closes and this screen stays.
				if (Configs.getOrderstate() != null)
				{
					intent.setClass(OrderSuccess.this, OrderState.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("search_stay"))
			{
				IDialog.cancelDialog();
				intent.setClass(OrderSuccess.this, OftenInStay.class);
				startActivity(intent);
				// Only this branch also finishes the screen, so Back from the stay list does not
				// come back here.
				finish();
			} else if (intent.getAction().equals("read_faq"))
			{
				IDialog.cancelDialog();
				// The FAQ opens only with a non-empty list; a null or empty list closes the dialog
				// and leaves the user here.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0)
				{
					intent.setClass(OrderSuccess.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail"))
			{
				IDialog.cancelDialog();
				// On failure the progress dialog is replaced by a timeout dialog instead of
				// opening another screen.
				IDialog.showTimeoutDialog(OrderSuccess.this);
			}
    }
  };

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // finish is called for Back, yet the event still goes to the superclass, whose result is
    // returned for every key.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // 点击回退键表示回到上一个界面,使用finish.
      finish();
    }
    return super.onKeyDown(keyCode, event);
    
  }
  /**
   * Overrides MyActivity's no-argument onCreate with an empty body; all setup happens in
   * onCreate(Bundle).
   */
  @Override
	public void onCreate()
	{

	}
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    // The second argument is the item id that onOptionsItemSelected switches on, 2 to 7; the third
    // sets display order, 1 to 6.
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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    switch (item.getItemId())
    {
      case 4 :
        // A missing uid or a missing key counts as logged out, and the user gets only a hint
        // dialog instead of the request.
        if (isp.getValue("uid") == null || isp.getValue("key") == null)
        {
          // 未登录.弹出需要登录的提示信息.
          Builder errorDialog = new AlertDialog.Builder(this);
          errorDialog.setTitle(R.string.enterhint);
          errorDialog.setNegativeButton(R.string.confirm, null);
          errorDialog.show();
        }
        else
        {
          // Sends the stored uid and key with the request, then shows the progress dialog that
          // dialogReceiver closes.
          Connection conn = new Connection("http://m.api.booking.example/utf-8/"
              + "u.myhotel.php?u=" + "APP_ID" + "&m="
              + "APP_SECRET" + "&uid=" + isp.getValue("uid") + "&key="
              + isp.getValue("key"), 15, 0, this);
          conn.start();
          IDialog.showDialog(this);
        }
        break;
      case 5 :
        Intent intent = new Intent(this, About.class);
        startActivity(intent);
        break;
      case 6 :
        // A later read_faq broadcast opens FaqView only if Configs then holds a non-empty FAQ
        // list.
        Connection conn = new Connection("http://m.api.booking.example/utf-8/" + "faq.php", 10, 0, this);
        conn.start();
        IDialog.showDialog(this);
        break;
      case 7:
        Builder closeApplication = new AlertDialog.Builder(this);
        closeApplication.setTitle(R.string.close_confirm);
        closeApplication.setMessage(R.string.close_app);
        closeApplication.setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // Logout clears the stored login name, uid, key and hotel name and resets the user
                // and login flag in Configs before the exit broadcast is sent.
                isp.putValue("enteruser", null);
                isp.putValue("uid", null);
                isp.putValue("key", null);
                config.putValue("hotelname", null);
                Configs.setUser(null);
                Configs.setLoginorout(false);
                // The action string is the package name plus ".ExitListenerReceiver", so any
                // receiver registered for that action in this app is told to close.
                Intent intent = new Intent(getPackageName()
                    + ".ExitListenerReceiver");
                sendBroadcast(intent);
              }
            });
        closeApplication.setNegativeButton(R.string.cancel, null);
        closeApplication.show();
        break;

      case 3:
    	  // The hyphenated form is what the dialog shows; its call button strips hyphens, so
    	  // "400-000-0000" is dialled as "4000000000".
    	  showCallDialog("400-000-0000");
    	  break;
      // Last case, so it needs no break; an id outside 2 to 7 matches no case and the method still
      // returns true.
      case 2:
    	  Intent indexIntent=new Intent(this,ZhunaMain.class);
		  startActivity(indexIntent);
		  finish();
    }
    return true;

  }
  
  private void showCallDialog(String phone){
	  // Reuses the callphone layout but wires only the booking-line button and the cancel button;
	  // the booking line's text is replaced with the given number.
	  final Dialog callDialog = new Dialog(OrderSuccess.this);
	  final View view = OrderSuccess.this.getLayoutInflater().inflate(R.layout.callphone, null);
	  callDialog.setTitle(R.string.mcall_tel_hint);
	  callDialog.setContentView(view);
	  callDialog.show();
	  final TextView bookingTel = (TextView) view
	      .findViewById(R.id.bookingtel);
	  
	  bookingTel.setText(phone);
	  
	  Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
	  Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

	  bookingTel_btn.setOnClickListener(new OnClickListener()
	  {

	    @Override
	    public void onClick(View v)
	    {
	      // Hyphen removal matches the other dial buttons, so the shown text and the dialled
	      // digits differ only by the dashes.
	      String[] phone_call = bookingTel.getText().toString().trim().split("-");
	      String finalcall = "";
	      for (int i = 0; i < phone_call.length; i++)
	      {
	        finalcall += phone_call[i];
	      }
	      Uri uri = Uri.parse("tel:" + finalcall);
	      Intent intent = new Intent(Intent.ACTION_CALL, uri);
	      startActivity(intent);
	    }
	  });

	  cancel_btn.setOnClickListener(new OnClickListener()
	  {

	    @Override
	    public void onClick(View v)
	    {
	      callDialog.cancel();
	    }
	  });
}
  
}
