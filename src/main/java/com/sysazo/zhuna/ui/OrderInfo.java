/*
 * Collects the details needed to book a hotel room and hands them to OrderConfirm. onCreate reads
 * the hotel, dates, room, plan and date from the launching Intent's extras, binds the views and
 * wires one listener per control. The steppers change the latest arrival time and the room count,
 * while the dialogs let the user add, edit and pick saved people stored through DBHelper. Picked
 * guests build up in the static comma-joined builders people_content and phone_content, and the
 * guest count also caps the room count. The submit listener requires a guest and a contact, plus
 * an ID number for hotels whose name contains "7天", then forwards everything in a Bundle; a
 * receiver registered only between onResume and onPause reacts to three broadcast actions.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Dates;
import com.sysazo.zhuna.domain.Plan;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.sql.DBHelper;
import com.sysazo.zhuna.sql.data.People;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class OrderInfo extends MyActivity
{
	/**
	 * Shows the chosen latest arrival time; its text, including any secondDay prefix, is what gets
	 * submitted as latetime.
	 */
	private TextView lasttime;

	/**
	 * Shows the comma-joined guest names; while its text is empty, submission is blocked.
	 */
	private TextView intoPeople;

	/**
	 * Shows the contact's name; while its text is empty, submission is blocked.
	 */
	private TextView intoLinker;

	/**
	 * Shows roomnumber followed by the roomunit string; this whole text is sent as roomnum.
	 */
	private TextView roomAmount;

	private Button orderSubmit;

	/**
	 * Steppers for the arrival time (lesstime/moretime) and the room count (lessroom/moreroom);
	 * each is disabled at one end of its range.
	 */
	private ImageView lesstime;
	private ImageView moretime;
	private ImageView lessroom;
	private ImageView moreroom;
	private ImageView back;
	private ImageView phoneCall;

	private ImageView home;

	/**
	 * ListView of the most recently opened people dialog; the edit handler in oftenLinkerAdapter
	 * resets its adapter, so it must point at the list still on screen.
	 */
	private ListView contentView = null;

	/**
	 * Opened in onCreate and used for every people insert, update and query on this screen.
	 */
	private DBHelper db = null;
	/**
	 * Saved people as last read from the database; both adapters and both item-click handlers
	 * index into it by list position.
	 */
	private People[] peoples;
	/**
	 * Display strings rebuilt from peoples each time a people dialog opens.
	 */
	private String[] people;

	/**
	 * List position of the last person picked; setpeopleDialog passes it to updateOneData when
	 * editing.
	 */
	private int pos;

	private Room room;
	/**
	 * Selectable latest arrival times; timeIndex points into this array.
	 */
	private String[] timeConfine;

	/**
	 * Prefix from resources, shown before the times in the last six entries of timeConfine.
	 */
	private String secondDay = "";

	private Plan plan;
	private Dates date;
	private String hotelID = "";
	private String intodate = "";
	private String leavedate = "";
	private String hotelname = "";
	private String hotelInfo = "";
	private String uri = "";
	private String peoplenumber = "";
	private String intoname = "";
	private String intophone = "";
	private String linkname = "";
	private String linkphone = "";
	private String roomtype = "";
	/**
	 * Starts at 3, which shows "18:00". The steppers disable themselves at the ends, which keeps
	 * it between 0 and timeConfine.length - 1.
	 */
	private int timeIndex = 3;
	/**
	 * Starts at 1 and never goes below 1. It can only grow while at least as many guests as rooms
	 * have been picked.
	 */
	private int roomnumber = 1;
	/**
	 * Price of the plan for one room, read from plan.totalprice. count holds it multiplied by
	 * roomnumber, so 200.0 with 3 rooms gives 600.0.
	 */
	private double totalcount = 0;
	private double count = 0;
	/**
	 * isp holds the login values (uid, key, enteruser) and config holds settings such as
	 * hotelname; the exit action clears both.
	 */
	private ISharedPreferences isp;
	private ISharedPreferences config;
	private EditText specialCall = null;
	/**
	 * Static, so the picks are shared by every instance of this screen. onCreate resets both to
	 * null so that each new order starts empty. Names and phones are joined with commas, e.g.
	 * "A,B".
	 */
	public static StringBuilder people_content = null;
	public static StringBuilder phone_content = null;
	private EditText idcard_number;
	/**
	 * Row for the ID number, shown only for hotels whose name contains "7th" in the form "7天".
	 */
	private RelativeLayout pnum_layout;

	private Button addName;
	private Button editName;
	private Button chooceName;
	private Button linkerAddname;
	private Button linkerEditname;
	private Button chooceLinker;

	/**
	 * Empty body: this screen does all its setup in onCreate(Bundle).
	 */
	@Override
	public void onCreate()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderinfo);
		secondDay = getResources().getString(R.string.secondday);
		// the last six entries fall on the following day
		timeConfine = new String[] { "15:00", "16:00", "17:00", "18:00",
				"19:00", "20:00", "21:00", "22:00", "23:00", "23:59", "01:00",
				"02:00", "03:00", "04:00", "05:00", "06:00" };
		// The database stays open for the life of the screen, and every people dialog below
		// queries it.
		db = new DBHelper(this);
		db.open();
		// Clears guests left over from a previous order. These builders are static, so they
		// outlive the activity instance that filled them.
		if (people_content != null)
		{
			people_content = null;
		}
		if (phone_content != null)
		{
			phone_content = null;
		}
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		lasttime = (TextView) findViewById(R.id.latest_time);
		intoPeople = (TextView) findViewById(R.id.people_name);
		intoLinker = (TextView) findViewById(R.id.linker_people_name);
		roomAmount = (TextView) findViewById(R.id.roomamount);
		orderSubmit = (Button) findViewById(R.id.order_submit);

		lesstime = (ImageView) findViewById(R.id.lesstime);
		moretime = (ImageView) findViewById(R.id.moretime);
		lessroom = (ImageView) findViewById(R.id.lessroom);
		moreroom = (ImageView) findViewById(R.id.moreroom);
		addName = (Button) findViewById(R.id.add_name);
		editName = (Button) findViewById(R.id.edit_name);
		chooceName = (Button) findViewById(R.id.chooce_people);
		linkerAddname = (Button) findViewById(R.id.linker_add_name);
		linkerEditname = (Button) findViewById(R.id.linker_edit_name);
		chooceLinker = (Button) findViewById(R.id.linker_chooce_people);
		idcard_number = (EditText) findViewById(R.id.idcard_number);
		pnum_layout = (RelativeLayout) findViewById(R.id.pnum);

		// All booking data comes from the Intent that launched this screen.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			hotelname = (extras.getString("hotelname"));

			// The same "7天" test is repeated at submit time to require the ID number.
			if (hotelname.indexOf("7天") > -1)
			{
				pnum_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				pnum_layout.setVisibility(View.GONE);
			}

			hotelInfo = (extras.getString("info"));
			intodate = (extras.getString("intodate"));
			leavedate = (extras.getString("leavedate"));
			hotelID = (extras.getString("hotelid"));
			room = (Room) extras.getSerializable("room");
			plan = (Plan) extras.getSerializable("plan");
			date = (Dates) extras.getSerializable("date");
			roomtype = extras.getString("roomtype");
		}
		isp = new ISharedPreferences(OrderInfo.this, "userinfo");
		config = new ISharedPreferences(OrderInfo.this, "config");
		// Needs the "plan" extra: its price seeds both totals for a single room.
		totalcount = plan.totalprice;
		count = totalcount;
		// Shows timeConfine[3] at start, with no secondDay prefix because index 3 comes before the
		// last six entries.
		lasttime.setText(timeConfine[timeIndex]);
		// One room is the minimum, so the decrease button starts disabled.
		lessroom.setEnabled(false);
		roomAmount.setText("" + roomnumber
				+ getResources().getString(R.string.roomunit));
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		// The guest and contact sections share the add and edit listeners; editnameListener tells
		// them apart by the clicked view.
		addName.setOnClickListener(addnameListener);
		linkerAddname.setOnClickListener(addnameListener);
		editName.setOnClickListener(editnameListener);
		linkerEditname.setOnClickListener(editnameListener);
		chooceName.setOnClickListener(innerListener);
		chooceLinker.setOnClickListener(linkerListener);
		lesstime.setOnClickListener(lesstimeListener);
		moretime.setOnClickListener(moretimeListener);
		lessroom.setOnClickListener(lessroomListener);
		moreroom.setOnClickListener(moreroomListener);
		orderSubmit.setOnClickListener(orderSubmitListener);
	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	private android.view.View.OnClickListener backListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	private android.view.View.OnClickListener phonecallListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Builds a new dialog on each tap from the callphone layout; each call button dials
			// the number shown in its own TextView.
			final Dialog callDialog = new Dialog(OrderInfo.this);
			final View view = getLayoutInflater().inflate(R.layout.callphone,
					null);

			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();

			TextView callTel = (TextView) view.findViewById(R.id.calltel);
			TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);

			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Removes the dashes before dialling: "12-34-56" splits into three parts,
					// which join to "123456".
					String[] numbers = callTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++)
					{
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String[] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++)
					{
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callDialog.cancel();
				}
			});

		}
	};
	private android.view.View.OnClickListener homeListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Opens ZhunaMain and closes this screen.
			Intent intent = new Intent(OrderInfo.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	private android.view.View.OnClickListener addnameListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// An empty name and phone put setpeopleDialog in add mode, so saving inserts a new
			// row.
			setpeopleDialog("", "");
		}
	};

	private android.view.View.OnClickListener editnameListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Loads the saved people when none are cached yet.
			if (peoples == null || peoples.length == 0)
			{
				peoples = db.queryAllData();
			}
			// Code 2 marks the contact section and code 1 the guest section; seteditDialog fills
			// the matching field when a row is picked.
			seteditDialog(v == linkerEditname ? 2 : 1);
		}
	};

	private android.view.View.OnClickListener innerListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Code 1: the picked person is appended to the guest list.
			setDialog(1);
		}
	};

	private android.view.View.OnClickListener linkerListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Code 2: the picked person replaces the single contact.
			setDialog(2);
		}
	};

	private android.view.View.OnClickListener lesstimeListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Steps one entry earlier. The button is disabled at index 0, so normal taps never
			// take the index below 0.
			if (timeIndex >= 0)
			{
				timeIndex--;
				// Indices from length - 6 (index 10, "01:00") to the end fall on the next day and
				// get the secondDay prefix. For example, stepping from 10 to 9 shows plain
				// "23:59".
				if (timeIndex >= timeConfine.length - 6)
				{
					lasttime.setText(secondDay + timeConfine[timeIndex]);
				}
				else
				{
					lasttime.setText(timeConfine[timeIndex]);
				}
				// Stepping back from the last entry makes the later button usable again.
				moretime.setEnabled(true);
			}
			if (timeIndex == 0)
			{
				lesstime.setEnabled(false);
			}
		}
	};
	private android.view.View.OnClickListener moretimeListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Steps one entry later, up to the last index 15 ("06:00"), where moretime is
			// disabled.
			if (timeIndex < timeConfine.length - 1)
			{
				timeIndex++;
				// Example: one tap from index 9 ("23:59") gives index 10, shown as secondDay +
				// "01:00".
				if (timeIndex >= timeConfine.length - 6)
				{
					lasttime.setText(secondDay + timeConfine[timeIndex]);
				}
				else
				{
					lasttime.setText(timeConfine[timeIndex]);
				}
				lesstime.setEnabled(true);
			}
			if (timeIndex == timeConfine.length - 1)
			{
				moretime.setEnabled(false);
			}
		}
	};

	private android.view.View.OnClickListener lessroomListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Never goes below one room. The price total is recomputed for the new count.
			if (roomnumber > 1)
			{
				roomnumber--;
				roomAmount.setText(""
						+ roomnumber
						+ getResources().getString(R.string.roomunit));
				count = totalcount * roomnumber;
				moretime.setEnabled(true);
			}
			// At one room the decrease button is disabled.
			if (roomnumber == 1)
			{
				lessroom.setEnabled(false);
			}
		}
	};
	private android.view.View.OnClickListener moreroomListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Adding rooms needs at least one picked guest; with none picked, the tap does
			// nothing.
			if (people_content != null)
			{
				// Counts the picked guests by splitting on commas. With "A,B" and 2 rooms, a third
				// room is refused.
				String str[] = people_content.toString().split(",");
				roomnumber++;
				if (str.length >= roomnumber)
				{
					roomAmount.setText(""
							+ roomnumber
							+ getResources()
									.getString(R.string.roomunit));
					count = totalcount * roomnumber;
					lessroom.setEnabled(true);
				}
				else
				{
					// Undoes the increment so that roomnumber stays at most the number of guests,
					// then shows the warning toast.
					--roomnumber;
					Toast.makeText(OrderInfo.this, "入住人数不能比房间数少!",
							Toast.LENGTH_SHORT).show();
					roomAmount.setText(""
							+ roomnumber
							+ getResources()
									.getString(R.string.roomunit));
					count = totalcount * roomnumber;
					lessroom.setEnabled(true);
				}
			}
		}
	};

	private android.view.View.OnClickListener orderSubmitListener = new android.view.View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			new ISharedPreferences(OrderInfo.this, "userinfo");
			// The shown text is sent as it is, so next-day times include the secondDay prefix.
			String latetimes = lasttime.getText().toString();
			// Each missing field has its own hint, but only the first missing one is reported.
			if (intoPeople.getText().equals(""))
			{
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						OrderInfo.this);
				hintDialog.setTitle(OrderInfo.this.getResources()
						.getString(R.string.choosenamenull));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			}
			else if (intoLinker.getText().equals(""))
			{
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						OrderInfo.this);
				hintDialog.setTitle(OrderInfo.this.getResources()
						.getString(R.string.choosepeplenull));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			}
			// Proceeds only when both a guest and a contact have been picked.
			if (!intoLinker.getText().equals("")
					&& !intoPeople.getText().equals(""))
			{
				// Hotels whose name contains "7天" also need an ID number, which is sent as pnum.
				if (hotelname.indexOf("7天") > -1)
				{
					if (idcard_number.getText().toString().equals(""))
					{
						AlertDialog.Builder hintDialog = new AlertDialog.Builder(
								OrderInfo.this);
						hintDialog.setTitle("请填写身份证号");
						hintDialog.setNegativeButton(R.string.confirm, null);
						hintDialog.show();
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(OrderInfo.this, OrderConfirm.class);
						Bundle bundle = new Bundle();
						bundle.putString("info", hotelInfo);
						bundle.putString("hotelname", hotelname);
						bundle.putString("hotelid", hotelID);
						bundle.putString("intodate", intodate);
						bundle.putString("leavedate", leavedate);
						// roomnum carries the displayed text, that is, the count followed by the
						// roomunit string.
						bundle.putString("roomnum",
								roomAmount.getText() + "");
						bundle.putSerializable("room", room);
						bundle.putSerializable("plan", plan);
						// intoname is the comma-joined guest list taken from people_content.
						bundle.putString("intoname", intoname);
						bundle.putString("linkname", linkname);
						bundle.putString("linkphone", linkphone);
						bundle.putString("roomtype", roomtype);
						bundle.putString("pnum", idcard_number.getText()
								.toString());
						bundle.putString("latetime", latetimes);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(OrderInfo.this, OrderConfirm.class);
					Bundle bundle = new Bundle();
					bundle.putString("info", hotelInfo);
					bundle.putString("hotelname", hotelname);
					bundle.putString("hotelid", hotelID);
					bundle.putString("intodate", intodate);
					bundle.putString("leavedate", leavedate);
					bundle.putString("roomnum", roomAmount.getText() + "");
					bundle.putSerializable("room", room);
					bundle.putSerializable("plan", plan);
					bundle.putString("intoname", intoname);
					bundle.putString("linkname", linkname);
					bundle.putString("linkphone", linkphone);
					bundle.putString("roomtype", roomtype);
					// Other hotels send a null pnum, so OrderConfirm gets the key with no value.
					bundle.putString("pnum", null);
					bundle.putString("latetime", latetimes);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen; the method returns false for every key, including Back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are matched by the switch in onOptionsItemSelected; the fourth argument
		// sets the display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		Intent si;
		switch (item.getItemId())
		{
			case 2:
				Intent indexIntent = new Intent(OrderInfo.this, ZhunaMain.class);
				startActivity(indexIntent);
				OrderInfo.this.finish();
				break;
			case 3:
				// Shows the single-number call dialog for the service line.
				showCallDialog("400-000-0000");
				break;
			case 4:
				// The stay list needs a logged-in user: uid and key must both be stored. Otherwise
				// a hint is shown and no request is made.
				if (isp.getValue("uid") == null || isp.getValue("key") == null)
				{
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(
							this);
					errorDialog.setTitle(R.string.enterhint);
					errorDialog.setNegativeButton(R.string.confirm, null);
					errorDialog.show();
					break;
				}
				// The user's uid and key are appended to the request as query parameters.
				String uri = "http://m.api.booking.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY&uid="
						+ isp.getValue("uid") + "&key="
						+ isp.getValue("key");
				// Starts the request through Connection and shows the waiting dialog;
				// dialogReceiver cancels that dialog when a search_stay or thread_fail broadcast
				// arrives.
				Connection conn = new Connection(uri, 15, 0, OrderInfo.this);
				conn.start();
				IDialog.showDialog(OrderInfo.this);
				break;
			case 5:
				si = new Intent(this, About.class);
				startActivity(si);
				break;
			case 6:
				// The FAQ request follows the same pattern, and a read_faq broadcast cancels its
				// waiting dialog.
				String furi = "http://m.api.booking.example/utf-8/faq.php";
				Connection fconn = new Connection(furi, 10, 0, OrderInfo.this);
				fconn.start();
				IDialog.showDialog(OrderInfo.this);
				break;
			case 7:
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(
						this);
				closeApplication.setTitle(R.string.close_confirm);
				closeApplication.setMessage(R.string.close_app);
				closeApplication.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Logging out clears the stored login values and the cached hotel
								// name, then resets the in-memory login state in Configs.
								isp.putValue("enteruser", null);
								isp.putValue("uid", null);
								isp.putValue("key", null);
								config.putValue("hotelname", null);
								Configs.setLoginorout(false);
								Configs.setUser(null);
								// The broadcast action is the package name plus
								// ".ExitListenerReceiver", sent to any receiver registered for
								// that action.
								Intent intent = new Intent(
										getPackageName()
												+ ".ExitListenerReceiver");
								sendBroadcast(intent);
							}
						});
				closeApplication.setNegativeButton(R.string.cancel, null);
				closeApplication.show();
				break;

		}
		return true;
	}

	/**
	 * Shows the add/edit form for one saved person. An empty name and tel open it in add mode with
	 * blank fields; otherwise the fields are prefilled and saving updates the row at pos. Both
	 * fields must be non-empty to save, or a hint is shown instead. The outcome is reported by a
	 * toast.
	 */
	private void setpeopleDialog(String name, String tel)
	{
		final View view = getLayoutInflater().inflate(R.layout.addlinker, null);
		final EditText name_edit = (EditText) view.findViewById(R.id.name);
		final EditText tel_edit = (EditText) view
				.findViewById(R.id.mobilephone_number);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The title checks whether either value is empty, but the save below checks whether both
		// are empty, so only a call with both empty inserts.
		if (name.equals("") || tel.equals(""))
		{
			dialog.setTitle(OrderInfo.this.getResources().getString(
					R.string.addlinker));
		}
		else
		{
			dialog.setTitle(OrderInfo.this.getResources().getString(
					R.string.editname));
			name_edit.setText(name);
			tel_edit.setText(tel);
		}

		dialog.setView(view);
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (name_edit.getText().toString().equals("")
								|| tel_edit.getText().toString().equals(""))
						{
							AlertDialog.Builder hintDialog = new AlertDialog.Builder(
									OrderInfo.this);
							hintDialog.setTitle(OrderInfo.this.getResources()
									.getString(R.string.namenull));
							hintDialog.setNegativeButton(R.string.confirm, null);
							hintDialog.show();
						}
						else
						{
							People p = new People();
							p.name = name_edit.getText().toString();
							p.tel = tel_edit.getText().toString();
							if (name.equals("") && tel.equals(""))
							{
								// insert and updateOneData report failure as -1, which shows the
								// error toast.
								long count = db.insert(p);
								if (count == -1)
									Toast.makeText(OrderInfo.this, R.string.error,
											Toast.LENGTH_LONG).show();
								else
									Toast.makeText(OrderInfo.this, R.string.add_success,
											Toast.LENGTH_LONG).show();
							}
							else
							{
								// Edits address the row by pos, the last position picked in a
								// list.
								long count = db.updateOneData(pos, p);
								if (count == -1)
									Toast.makeText(OrderInfo.this,
											R.string.error,
											Toast.LENGTH_LONG).show();
								else
									Toast.makeText(OrderInfo.this,
											R.string.edit_success,
											Toast.LENGTH_LONG).show();
							}
						}

					}
				});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	/**
	 * Shows the saved people as a pick list. Code 1 adds the picked person to the guests, and any
	 * other code sets the contact. When nothing is saved, the list is replaced by a no-information
	 * text, so nothing can be picked. The dialog closes after each pick.
	 */
	private void setDialog(final int code)
	{
		View view = getLayoutInflater().inflate(R.layout.linker, null);
		RelativeLayout hotelView = (RelativeLayout) view
				.findViewById(R.id.hotel_view);
		contentView = (ListView) hotelView.findViewById(R.id.content_view);
		// Reads the people again each time, so rows added or edited since the last dialog are
		// shown.
		peoples = db.queryAllData();
		if (peoples != null && peoples.length > 0)
		{
			people = new String[peoples.length];
			for (int i = 0; i < people.length; i++)
			{
				people[i] = "　" + peoples[i].name + "　" + peoples[i].tel;
			}
			// Detaching and re-adding the ListView leaves it as the only child of hotel_view.
			hotelView.removeAllViews();
			contentView.setAdapter(chooseAdapter);
			hotelView.addView(contentView);
		}
		else
		{
			hotelView.removeAllViews();
			contentView.setAdapter(oftenLinkerAdapter);
			TextView nodataView = new TextView(hotelView.getContext());
			nodataView.setText(R.string.noinformation);
			nodataView.setGravity(Gravity.CENTER);
			nodataView.setTextSize(20);
			nodataView.setPadding(50, 0, 0, 0);
			nodataView.setLayoutParams(new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			hotelView.addView(nodataView);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setView(view).create();
		// The title tells the guest list (code 1) apart from the contact list.
		if (code == 1)
		{
			dialog.setTitle(R.string.oftenlinker1);
		}
		else
		{
			dialog.setTitle(R.string.oftenlinker);
		}
		dialog.show();
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Guards the pick against an empty list.
				if (peoples.length > 0)
				{
					if (code == 1)
					{
						// The first pick starts the builder. Later picks are appended after a
						// comma unless the name is already contained in the string, so "A" then
						// "B" gives "A,B".
						if (people_content == null)
						{
							people_content = new StringBuilder();
							people_content.append(peoples[position].name
									.toString());
							intoname = people_content.toString();
						}
						else
						{
							if (people_content.indexOf(peoples[position].name
									.toString()) > -1)
							{
								Toast.makeText(OrderInfo.this, "不能选择相同的入住人!",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								people_content.append(","
										+ peoples[position].name.toString());
							}
							intoname = people_content.toString();
						}

						// Phones are tracked on their own: a phone already contained in
						// phone_content is not appended again, whatever happened to the name.
						if (phone_content == null)
						{
							phone_content = new StringBuilder();
							phone_content.append(peoples[position].tel
									.toString());
							intophone = phone_content.toString();
						}
						else
						{
							if (phone_content.indexOf(peoples[position].tel
									.toString()) <= -1)
							{
								phone_content.append(","
										+ peoples[position].tel.toString());
							}
							intophone = phone_content.toString();
						}
						intoPeople.setText(people_content);

						// Remembers the row for a later edit through setpeopleDialog.
						pos = position;
					}
					else
					{
						// The contact is a single person, so a new pick replaces the previous one.
						linkname = peoples[position].name;
						linkphone = peoples[position].tel;
						intoLinker.setText(linkname);
						pos = position;
					}
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Same pick flow as setDialog, but the list uses oftenLinkerAdapter, whose rows carry an edit
	 * icon for each person. Code 1 adds to the guests and other codes set the contact. Unlike
	 * setDialog, a guest pick here sets neither pos nor intophone.
	 */
	private void seteditDialog(final int code)
	{
		View view = getLayoutInflater().inflate(R.layout.linker, null);
		RelativeLayout hotelView = (RelativeLayout) view
				.findViewById(R.id.hotel_view);
		contentView = (ListView) hotelView.findViewById(R.id.content_view);
		peoples = db.queryAllData();
		if (peoples != null && peoples.length > 0)
		{
			people = new String[peoples.length];
			for (int i = 0; i < people.length; i++)
			{
				people[i] = "　" + peoples[i].name + "　" + peoples[i].tel;
			}
			hotelView.removeAllViews();
			contentView.setAdapter(oftenLinkerAdapter);
			hotelView.addView(contentView);
		}
		else
		{
			hotelView.removeAllViews();
			contentView.setAdapter(oftenLinkerAdapter);
			TextView nodataView = new TextView(hotelView.getContext());
			nodataView.setText(R.string.noinformation);
			nodataView.setGravity(Gravity.CENTER);
			nodataView.setTextSize(20);
			nodataView.setLayoutParams(new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			hotelView.addView(nodataView);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setTitle(R.string.oftenlinker).setView(
				view).create();
		dialog.show();
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (peoples.length > 0)
				{
					if (code == 1)
					{
						if (people_content == null)
						{
							people_content = new StringBuilder();
							people_content.append(peoples[position].name
									.toString());
						}
						else
						{
							// A name not yet contained is appended; a repeated name shows the
							// duplicate-guest toast.
							if (people_content.indexOf(peoples[position].name
									.toString()) <= -1)
							{
								people_content.append(","
										+ peoples[position].name.toString());
							}
							else
							{
								Toast.makeText(OrderInfo.this, "不能选择相同的入住人!",
										Toast.LENGTH_SHORT).show();
							}
						}

						if (phone_content == null)
						{
							phone_content = new StringBuilder();
							phone_content.append(peoples[position].tel
									.toString());
						}
						else
						{
							if (phone_content.indexOf(peoples[position].tel
									.toString()) <= -1)
							{
								phone_content.append(","
										+ peoples[position].tel.toString());
							}
						}
						intoPeople.setText(people_content);
						intoname = people_content.toString();
					}
					else
					{
						linkname = peoples[position].name;
						linkphone = peoples[position].tel;
						intoLinker.setText(linkname);
						pos = position;
					}
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Rows for the edit list: name, phone and an edit icon that opens a prefilled form for that
	 * person.
	 */
	private BaseAdapter oftenLinkerAdapter = new BaseAdapter()
	{

		@Override
		public int getCount()
		{
			// Counts from the current peoples array, so a new query changes the rows only once the
			// adapter is set again.
			return peoples == null ? 0 : peoples.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the person; the handlers index peoples directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			// Reuses the recycled row view when the list offers one.
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.editlist, null);
			}
			TextView linkerName = (TextView) view
					.findViewById(R.id.elinker_name);
			TextView linkerMobilephone = (TextView) view
					.findViewById(R.id.elinker_mobilephone);
			ImageView editName = (ImageView) view.findViewById(R.id.eedit_name);
			linkerName.setText(" " + peoples[position].name + " ");
			linkerMobilephone.setText("　　( " + peoples[position].tel + " )");
			editName.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(OrderInfo.this);
					dialog.setTitle(OrderInfo.this.getResources().getString(
							R.string.editname));
					final View addLinkerView = getLayoutInflater().inflate(
							R.layout.addlinker, null);
					final EditText name = (EditText) addLinkerView
							.findViewById(R.id.name);
					final EditText phoneNumber = (EditText) addLinkerView
							.findViewById(R.id.mobilephone_number);
					name.setText(peoples[position].name);
					phoneNumber.setText(peoples[position].tel);
					dialog.setView(addLinkerView);
					dialog.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if (name.getText().toString().equals("")
											|| phoneNumber.getText()
													.toString().equals(""))
									{
										AlertDialog.Builder hintDialog = new AlertDialog.Builder(
												OrderInfo.this);
										hintDialog
												.setTitle(OrderInfo.this
														.getResources()
														.getString(
																R.string.namenull));
										hintDialog.setNegativeButton(
												R.string.confirm, null);
										hintDialog.show();
									}
									else
									{
										People p = new People();
										p.name = name.getText().toString();
										p.tel = phoneNumber.getText()
												.toString();
										// Updates by the person's database id, whereas
										// setpeopleDialog passes the list position pos.
										long count = db.updateOneData(
												peoples[position].id, p);
										if (count == -1)
											Toast.makeText(OrderInfo.this,
													R.string.error,
													Toast.LENGTH_LONG)
													.show();
										else
										{
											// Re-reads the people and resets the adapter so the
											// list shows the edited values.
											peoples = db.queryAllData();
											if (peoples != null
													&& peoples.length > 0)
											{
												contentView
														.setAdapter(oftenLinkerAdapter);
											}
											else
											{
												contentView
														.setAdapter(oftenLinkerAdapter);
												TextView nodataView = new TextView(
														contentView.getContext());
												nodataView
														.setText(R.string.noinformation);
												nodataView
														.setGravity(Gravity.CENTER);
												nodataView.setTextSize(20);
												nodataView
														.setLayoutParams(new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.FILL_PARENT,
																LinearLayout.LayoutParams.FILL_PARENT));
												contentView
														.addView(nodataView);
											}
										}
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

	/**
	 * Rows for the pick list: name and phone, with no edit icon.
	 */
	private BaseAdapter chooseAdapter = new BaseAdapter()
	{

		@Override
		public int getCount()
		{
			return peoples == null ? 0 : peoples.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			if (view == null)
			{

				view = getLayoutInflater().inflate(R.layout.chooselist, null);

			}
			TextView linkerName = (TextView) view
					.findViewById(R.id.elinker_name);
			TextView linkerMobilephone = (TextView) view
					.findViewById(R.id.elinker_mobilephone);
			// Names longer than three characters are cut to three plus "...", so "ABCDE" shows as
			// " ABC... ".
			if (peoples[position].name.length() > 3)
			{
				linkerName.setText(" "
						+ peoples[position].name.substring(0, 3) + "... ");
			}
			else
			{
				linkerName.setText(" " + peoples[position].name);
			}

			linkerMobilephone.setText("　　( " + peoples[position].tel + " )");
			return view;
		}
	};

	/**
	 * Handles the results of the menu requests. It reuses the received Intent to start the next
	 * screen, so that screen gets the broadcast's extras.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// search_stay opens OftenInStay and closes this screen.
			if (intent.getAction().equals("search_stay"))
			{
				IDialog.cancelDialog();
				intent.setClass(OrderInfo.this, OftenInStay.class);
				startActivity(intent);
				finish();
			}
			else if (intent.getAction().equals("read_faq"))
			{
				IDialog.cancelDialog();
				// FaqView opens only when Configs holds a non-empty FAQ list.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0)
				{
					intent.setClass(OrderInfo.this, FaqView.class);
					startActivity(intent);
				}
			}
			else if (intent.getAction().equals("thread_fail"))
			{
				// thread_fail replaces the waiting dialog with the timeout dialog.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(OrderInfo.this);
			}
		}
	};

	@Override
	protected void onResume()
	{
		// Registered here and removed in onPause, so broadcasts are handled only while the screen
		// is in the foreground and each register has a matching unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		registerReceiver(dialogReceiver, filter);
		super.onResume();

		// MobclickAgent gets matching onResume and onPause calls from this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// Must balance the registration in onResume; Android throws when unregistering a receiver
		// that is not registered.
		unregisterReceiver(dialogReceiver);
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Single-number variant of the call dialog. It shows phone in the bookingtel view and dials it
	 * with the dashes removed, so "12-34" becomes "1234"; here the trim happens before the split.
	 */
	private void showCallDialog(final String phone)
	{
		final Dialog callDialog = new Dialog(OrderInfo.this);
		final View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();

		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);

		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);


		bookingTel_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String[] numbers = bookingTel.getText().toString().trim().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++)
				{
					finalcall = finalcall + numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callDialog.cancel();
			}
		});
	}

}
