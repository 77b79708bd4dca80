package com.obvilix.ctmy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.PayContant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GetOrderInfoRunnable;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：订单支付。Opened after a booking with the extras "orderid" and "ID": shows the order
 * (Alipay/GetOrderInfo) and pays it by WeChat (Hospital/ConfirmOrderAndPay gives the prepay
 * order). After a pay request the order is read again, so the screen shows the status the server
 * keeps.
 */
public class OrderActivity extends BaseActivity {
	String orderid, ID;
	IWXAPI api;
	TextView tv_submit;

	/** GetOrderInfoRunnable hands "data" on as text: the order object. */
	private Handler infohandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (msg.what == 0) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					showOrder(OrderActivity.this, json);
					// Only an order waiting for payment can be paid.
					tv_submit.setVisibility("1".equals(json.optString("Status")) ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastShort(StringUtils.isEmpty(msg.obj.toString()) ? "订单读取失败" : msg.obj.toString());
			}
		}
	};

	/** ConfirmOrderAndPay answers the WeChat prepay order, which goes to WeChat as a PayReq. */
	private Handler payhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (msg.what == 0 && msg.obj instanceof JSONObject) {
				JSONObject json = (JSONObject) msg.obj;
				PayReq req = new PayReq();
				req.appId = PayContant.APP_ID;
				req.partnerId = PayContant.MCH_ID;
				req.prepayId = json.optString("prepayid");
				req.packageValue = "Sign=WXPay";
				req.nonceStr = json.optString("noncestr");
				req.timeStamp = json.optString("timestamp");
				req.sign = json.optString("sign");
				if (!api.sendReq(req)) {
					showToastShort("支付未完成，订单未支付");
				}
			} else {
				showToastShort(StringUtils.isEmpty(msg.obj.toString()) ? "支付失败" : msg.obj.toString());
			}
			// The paid state is the server's: read the order again to show it.
			loadOrder();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		orderid = getIntent().getStringExtra("orderid");
		ID = getIntent().getStringExtra("ID");
		HandyView handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText("订单支付");
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		api = WXAPIFactory.createWXAPI(this, PayContant.APP_ID);
		api.registerApp(PayContant.APP_ID);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new IntelligentRunnable(payhandler, OrderActivity.this, postdata(),
						CtHttpHelper.ConfirmOrderAndPay)).start();
				showProgress();
			}
		});
		loadOrder();
	}

	private List<NameValuePair> postdata() {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("orderid", orderid));
		postdata.add(new BasicNameValuePair("ID", ID));
		return postdata;
	}

	private void loadOrder() {
		new Thread(new GetOrderInfoRunnable(infohandler, this, postdata(), CtHttpHelper.GetOrderInfo)).start();
		showProgress();
	}

	/** Fills the order part of activity_order; MyOrderDetailActivity shows its order the same way. */
	static void showOrder(Activity activity, JSONObject json) {
		String time = json.optString("outpdate");
		if (!StringUtils.isEmpty(json.optString("starttime"))) {
			time = time + " " + json.optString("starttime") + "~" + json.optString("endtime");
		}
		((TextView) activity.findViewById(R.id.tv_ordernum)).setText(json.optString("orderid"));
		((TextView) activity.findViewById(R.id.tv_hospital)).setText(json.optString("HospitalName"));
		((TextView) activity.findViewById(R.id.tv_department)).setText(json.optString("DivisionName"));
		((TextView) activity.findViewById(R.id.tv_doctor)).setText(json.optString("DoctorName"));
		((TextView) activity.findViewById(R.id.tv_doctortime)).setText(time);
		((TextView) activity.findViewById(R.id.tv_name)).setText(json.optString("Name"));
		((TextView) activity.findViewById(R.id.tv_free)).setText(json.optString("price") + "元");
		((TextView) activity.findViewById(R.id.tv_tip)).setText(statusName(json.optString("Status")));
	}

	/** The status labels of MyOrderActivity's list. */
	static String statusName(String status) {
		switch (status) {
		case "-4":
		case "-3":
			return "退款中";
		case "-2":
			return "已退号";
		case "-1":
			return "取消订单";
		case "1":
			return "待支付";
		case "2":
			return "已支付";
		case "4":
			return "线下支付取号";
		case "5":
			return "待确认";
		default:
			return "退款成功";
		}
	}
}
