/*
 * Shows the questions and answers of one FAQ category as a list in which tapping a question opens
 * its answer and closes any other. onCreate takes the category index from the "position" extra,
 * setData copies that category's entries from Configs into data and answerShow, and the adapter
 * draws rows from both. Header buttons and the options menu go home, place calls, or start a
 * Connection request and show a waiting dialog. dialogReceiver, registered only between onResume
 * and onPause, closes that dialog and acts on the broadcast it gets.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class FaqChildView extends MyActivity {
	private ListView faqList = null;
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private List<Map<String, Object>> data;
	private ISharedPreferences isp;
	private ISharedPreferences config;
	/**
	 * One flag per row of data, at the same index; true means that row's answer is shown. setData
	 * sizes it to data, and both faqListener and the adapter depend on the two staying the same
	 * length.
	 */
	private Boolean[] answerShow;
	/**
	 * Zero-based index into Configs.getFaqlist(), taken from the one-based "position" extra; it
	 * stays 0 when the intent has no extras.
	 */
	private int pos;
	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Builds a dialog with two numbers, each with its own call button. ACTION_CALL dials at once
	 * rather than opening the dialer, and needs the CALL_PHONE permission.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(FaqChildView.this);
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
			callTel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Splitting on "-" and joining the pieces removes every dash, so
					// "010-1234-5678" becomes "01012345678"; trim only strips outer spaces.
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
			bookingTel_btn.setOnClickListener(new OnClickListener() {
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
				public void onClick(View v) {
					callDialog.cancel();
				}
			});
		}
	};
	/**
	 * finish() after starting ZhunaMain keeps this screen off the back stack.
	 */
	private OnClickListener homeListener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(FaqChildView.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	private AdapterView.OnItemClickListener faqListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flipping the tapped flag and then clearing all others leaves at most one answer
			// open. With row 2 open, tapping row 2 closes everything, and tapping row 4 leaves
			// only row 4 open.
			answerShow[position] = !answerShow[position];
			for (int i = 0; i < answerShow.length; i++) {
				if (i != position) {
					answerShow[i] = false;
				}
			}
			// Without this call, getView would not run again and rows would keep their old
			// visibility.
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * getItem returns the position rather than the row's map; rows are read straight from data.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every value below is set on each call; otherwise a reused row
			// could keep another row's text or visibility.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.faq_list,
						null);
			}
			String questions = data.get(position).get("question").toString();
			String answers = data.get(position).get("answer").toString();
			if (questions.indexOf("<") != -1) {
				// Each tag-like run from "<" to ">" becomes a newline, so "a<br/>b" shows as
				// "a\nb" and "<p>x</p>" as "\nx\n".
				String regex = "<(/?\\S+)\\s*?[^<]*?(/?)>";
				questions = questions.replaceAll(regex, "\n");
			}
			if (answers.indexOf("<") != -1) {
				String regex = "<(/?\\S+)\\s*?[^<]*?(/?)>";
				answers = answers.replaceAll(regex, "\n");
			}

			TextView question = (TextView) convertView
					.findViewById(R.id.question);
			TextView answer = (TextView) convertView.findViewById(R.id.answer);
			// The first row gets the top frame, the last gets the bottom frame and the rest get
			// the middle one. A single-row list takes the top frame, because position 0 is checked
			// first.
			if (position == 0) {
				question.setBackgroundResource(R.drawable.kuang_top3);
			} else if (position == data.size() - 1) {
				question.setBackgroundResource(R.drawable.kuang_bottom3);
			} else {
				question.setBackgroundResource(R.drawable.kuang_middle3);
			}
			question.setText(questions);
			question.setPadding(10, 0, 0, 0);
			answer.setText(answers);
			answer.setPadding(10, 10, 10, 10);
			answer.setVisibility((answerShow[position] ? View.VISIBLE
					: View.GONE));
			return convertView;
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq);
		faqList = (ListView) findViewById(R.id.faq_list);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra counts from one, so a value of 1 selects index 0.
			pos = extras.getInt("position") - 1;
		}
		// setData must run before setAdapter, because getCount reads data.
		setData();
		faqList.setAdapter(adapter);
		faqList.setOnItemClickListener(faqListener);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}

	@Override
	protected void onResume() {
		// Registration here and unregistration in onPause must stay paired. A second unregister
		// without a register throws IllegalArgumentException, and broadcasts sent while the screen
		// is paused are not received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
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

	/**
	 * Each handled action first closes the waiting dialog opened by the menu. The received intent
	 * itself is forwarded, so its extras reach the next screen. For "read_faq", FaqView opens only
	 * if the FAQ list is non-empty.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				intent.setClass(FaqChildView.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals(
					"read_faq")) {
				IDialog.cancelDialog();
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(FaqChildView.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction()
					.equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(FaqChildView.this);
			}
		}
	};

	/**
	 * The back key finishes the screen. Returning false for every key reports the event as not
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 must match the cases in onOptionsItemSelected; the third argument sets
		// display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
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
			Intent indexIntent = new Intent(FaqChildView.this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:
			showCallDialog("400-000-0000");
			break;
		case 4:
			// This request is sent only when both uid and key are stored; otherwise a prompt
			// dialog is shown and nothing is sent.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				Connection conn = new Connection(
						"http://m.api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_API_KEY&uid="
								+ isp.getValue("uid") + "&key=" + isp
								.getValue("key"), 15, 0, this);
				conn.start();
				// The dialog is shown after the request starts and stays up until a dialogReceiver
				// branch calls IDialog.cancelDialog.
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		// Requests the FAQ list again; the "read_faq" branch of dialogReceiver is the one that
		// opens FaqView.
		case 6: {
			Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(this);
			break;
		}
		case 7: {
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Exiting clears the stored login fields and hotel name and resets the
							// login state in Configs. It then broadcasts the package name followed
							// by ".ExitListenerReceiver".
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		}
		return true;
	}

	/**
	 * Turns each Faq of category pos into a map keyed "question" and "answer", the keys getView
	 * reads. pos must be a valid index into Configs.getFaqlist().
	 */
	private void setData() {
		data = new ArrayList<Map<String, Object>>();
		Vector<Faq> faqlist = Configs.getFaqlist().get(pos).getFaqs();
		Faq faq = new Faq();
		for (int i = 0; i < faqlist.size(); i++) {
			faq = faqlist.get(i);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("question", faq.getQuestions());
			item.put("answer", faq.getAnswer());
			data.add(item);
		}
		// A new Boolean array holds nulls, so every flag is set to false here; otherwise unboxing
		// in getView or faqListener would throw NullPointerException.
		answerShow = new Boolean[data.size()];
		for (int j = 0; j < data.size(); j++) {
			answerShow[j] = false;
		}
	}

	/**
	 * Only the bookingtel field gets the given number and a call handler here, with the same dash
	 * stripping as the header dialog; the calltel button gets no listener.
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
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

	@Override
	public void onCreate() {}

}
