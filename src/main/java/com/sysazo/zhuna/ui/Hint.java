/*
 * Shows a rules hint before one of two review flows, choosing the title and text from the "temp"
 * extra. On confirm, it saves under a per-flow preference key whether the hint should show again.
 * It then passes the order on to the matching review screen and closes itself.
 */
package com.sysazo.zhuna.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class Hint extends MyActivity {
	private TextView top = null;
	private TextView content = null;
	private CheckBox noRemind = null;
	private Button confirm = null;
	private ISharedPreferences config = null;
	private Order order = null;
	/**
	 * Chooses the confirm target: 0 for the text review and 1 for the image review. It stays 0
	 * when the extra is missing or matches neither string, so confirm then opens the text review.
	 */
	private int temp;
	
	@Override
	public void onCreate() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hint);
		
		top = (TextView) findViewById(R.id.top);
		content = (TextView) findViewById(R.id.content);
		noRemind = (CheckBox) findViewById(R.id.noremind);
		confirm = (Button) findViewById(R.id.confirm);
		
		// Preference store where the confirm handler writes each flow's show-hint flag.
		config = new ISharedPreferences(this, "config");
		Bundle bl = this.getIntent().getExtras();
		// The order is read only when a "temp" string exists; otherwise it stays null and null is
		// forwarded.
		if (null != bl && null != bl.getString("temp")) {
			order = (Order) bl.getSerializable("order");
			if (bl.getString("temp").equals("dianping")) {
				temp = 0;
				top.setText(R.string.rules);
				content.setText(R.string.rules_content);
			} else if (bl.getString("temp").equals("image_dianping")) {
				temp = 1;
				top.setText(R.string.image_rules);
				content.setText(R.string.image_rules_content);
			}
		}
		
		confirm.setOnClickListener(confirmListener);
	}
	
	private OnClickListener confirmListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The order travels unchanged to whichever review screen opens next.
			Bundle b = new Bundle();
			b.putSerializable("order", order);
			if (temp == 0) {
				// 点评
				// 确定那个键，是根据是否选择了不再提醒。
				if (!noRemind.isChecked()) {
					// 未选择不再提醒，以后继续显示规则提示
					config.putBooleanValue("dianping_showhint", true);
				} else {
					// 保存此状态
					config.putBooleanValue("dianping_showhint", false);
				}
				// ok进入评价界面
				Intent i = new Intent(Hint.this, DianpingView.class);
				i.putExtras(b);
				Hint.this.startActivity(i);
			} else {
				// 图片点评
				if (!noRemind.isChecked()) {
					// Same rule as the text path, under the image key: the stored value is the
					// inverse of the checkbox, so checked stores false.
					config.putBooleanValue("image_dianping_showhint", true);
				} else {
					config.putBooleanValue("image_dianping_showhint", false);
				}
				Intent i = new Intent(Hint.this, ImageDianping.class);
				i.putExtras(b);
				Hint.this.startActivity(i);
			}
			// Finishing removes the hint from the back stack, so pressing back in the review
			// screen skips it.
			Hint.this.finish();
		}
	};
}
