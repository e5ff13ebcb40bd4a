/*
 * Shows account figures fetched through doWelcome's acc_Info call: total income and expense,
 * today's income and expense, the balance and a profit-or-loss value. onCreate requests the data
 * once, and the refresh icon requests it again behind a spinner. Both calls use the same handler
 * and message code 0, and the handler fills the text views from the reply's "data" object when
 * "ok" is 1.
 */
package com.pelsazo.yingdan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.yingdan.action.doWelcome;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeAndExpendActivity extends Activity implements
		View.OnClickListener {
	private ImageView back;
	private ImageView refresh;
	private Handler handler;
	private ProgressDialog pBar;

	private TextView income;
	private TextView expend;
	private TextView todayIncome;
	private TextView todayExpend;
	private TextView remaining;
	private TextView profitandloss;
	private TextView profitandloss1;
	private TextView profitandloss2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomeandexpend);

		back = (ImageView) findViewById(R.id.incomeandexpend_btn_back);
		back.setOnClickListener(this);
		refresh = (ImageView) findViewById(R.id.incomeandexpend_btn_refresh);
		refresh.setOnClickListener(this);

		// The handler is created before the first acc_Info call in onCreate, so that request
		// already has a receiver.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// On the load started from onCreate no dialog has been created, so the
						// dismiss is wrapped to let the figures still be shown.
						pBar.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// acc_Info请求成功监听
					JSONObject res = (JSONObject) msg.obj;
					try {
						// When "ok" is anything other than 1, the views keep their previous text.
						if (res.getInt("ok") == 1) {
							JSONObject data = res.getJSONObject("data");
							income.setText(data.getString("crm_in"));
							expend.setText(data.getString("crm_out"));
							todayIncome.setText(data.getString("tmi2"));
							todayExpend.setText(data.getString("tmo2"));
							remaining.setText(data.getString("tmoney"));

							String tmy1 = data.getString("tmy1");
							profitandloss.setText(tmy1);
							// The colour is chosen from the text. For example, "-12.50" contains
							// "-" and turns the three views green, "12.50" turns them red, and
							// "0.00" keeps the layout's colour.
							if (tmy1.indexOf("-") >= 0) {
								profitandloss.setTextColor(Color
										.parseColor("#009900"));
								profitandloss1.setTextColor(Color
										.parseColor("#009900"));
								profitandloss2.setTextColor(Color
										.parseColor("#009900"));
							} else if (!tmy1.equals("0.00")) {
								profitandloss.setTextColor(Color
										.parseColor("#ff0000"));
								profitandloss1.setTextColor(Color
										.parseColor("#ff0000"));
								profitandloss2.setTextColor(Color
										.parseColor("#ff0000"));
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		};

		income = (TextView) findViewById(R.id.incomeandexpend_income);
		expend = (TextView) findViewById(R.id.incomeandexpend_expend);
		todayIncome = (TextView) findViewById(R.id.incomeandexpend_todayincome);
		todayExpend = (TextView) findViewById(R.id.incomeandexpend_todayexpend);
		remaining = (TextView) findViewById(R.id.incomeandexpend_remaining);
		profitandloss = (TextView) findViewById(R.id.incomeandexpend_profitandloss);
		profitandloss1 = (TextView) findViewById(R.id.incomeandexpend_profitandloss_1);
		profitandloss2 = (TextView) findViewById(R.id.incomeandexpend_profitandloss_2);
		doWelcome.doWelcome(getApplicationContext()).acc_Info(handler, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.incomeandexpend_btn_back:
			finish();
			break;
		case R.id.incomeandexpend_btn_refresh:
			// Each refresh creates a new dialog, and the handler dismisses whichever one pBar
			// holds last.
			pBar = new ProgressDialog(IncomeAndExpendActivity.this);
			pBar.setTitle("正在获取数据...");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pBar.show();
			doWelcome.doWelcome(getApplicationContext()).acc_Info(handler, 0);
			break;

		default:
			break;
		}
	}
}
