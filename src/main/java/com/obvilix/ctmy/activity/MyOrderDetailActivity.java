/*
 * Shows one order and lets the user cancel or return it. At start the order's state comes from the
 * extra "flag". The GetOrderDetail answer replaces it with the Status the server keeps and redraws
 * the buttons. A tap on either button posts the same four fields to the matching address, and a
 * success closes the screen.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 类说明：订单详情。Extras "flag" (the order's Status as text), "Id", "hospitalid", "orderid" and
 * "neworderid". Shows the order (User/GetOrderDetail); an unpaid order (1 待支付, 4 线下支付取号,
 * 5 待确认) can be cancelled (Hospital/CancelOrder), a paid one (2) returned (Hospital/TuiHao).
 * After either the screen closes, and MyOrderActivity reads its list again in onResume.
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	String flag, Id, hospitalid, orderid, neworderid;
	TextView tv_cal, tv_tui;

	/**
	 * Handles the GetOrderDetail answer. On a failure or a non-JSON answer it only hides the
	 * progress, so the screen keeps the buttons chosen from the extra.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (msg.what == 0 && msg.obj instanceof JSONObject) {
				JSONObject json = (JSONObject) msg.obj;
				OrderActivity.showOrder(MyOrderDetailActivity.this, json);
				// The extra's value is the fallback, so an answer without "Status" leaves the
				// buttons as they were.
				flag = json.optString("Status", flag);
				showActions();
			}
		}
	};

	/** ReplyRunnable gives the server's message either way. */
	private Handler actionhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (msg.what == 0) {
				showToastShort(StringUtils.isEmpty(msg.obj.toString()) ? "操作成功" : msg.obj.toString());
				finish();
			} else {
				showToastShort(StringUtils.isEmpty(msg.obj.toString()) ? "操作失败" : msg.obj.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		flag = getIntent().getStringExtra("flag");
		Id = getIntent().getStringExtra("Id");
		hospitalid = getIntent().getStringExtra("hospitalid");
		orderid = getIntent().getStringExtra("orderid");
		neworderid = getIntent().getStringExtra("neworderid");
		HandyView handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText("订单详情");
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		tv_cal = (TextView) findViewById(R.id.tv_cal);
		tv_tui = (TextView) findViewById(R.id.tv_tui);
		tv_cal.setOnClickListener(this);
		tv_tui.setOnClickListener(this);
		// Runs before the answer arrives, so the buttons match the extra at once; the handler runs
		// it again with the server's status.
		showActions();
		new Thread(new IntelligentRunnable(handler, this, postdata(), CtHttpHelper.GetOrderDetail)).start();
		showProgress();
	}

	private void showActions() {
		// For example, flag "4" shows cancel and hides return, "2" shows only return, and "-1" or
		// a null extra hides both.
		boolean unpaid = "1".equals(flag) || "4".equals(flag) || "5".equals(flag);
		tv_cal.setVisibility(unpaid ? View.VISIBLE : View.GONE);
		tv_tui.setVisibility("2".equals(flag) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The detail read, the cancel and the return all send these same four fields, built fresh for
	 * each call.
	 */
	private List<NameValuePair> postdata() {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("ID", Id));
		postdata.add(new BasicNameValuePair("orderid", orderid));
		postdata.add(new BasicNameValuePair("neworderid", neworderid));
		postdata.add(new BasicNameValuePair("hospitalid", hospitalid));
		return postdata;
	}

	@Override
	public void onClick(View v) {
		// Only the two action buttons have this listener, so any view other than tv_cal means a
		// return.
		String url = v == tv_cal ? CtHttpHelper.CancelOrder : CtHttpHelper.TuiHao;
		new Thread(new ReplyRunnable(actionhandler, this, postdata(), url)).start();
		showProgress();
	}
}
