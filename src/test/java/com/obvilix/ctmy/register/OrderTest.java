/*
 * Books, pays for and manages appointments, checking both what the screens show and what the
 * backend tables then hold. book() drives the contact picker and confirms its dialog. orders()
 * reads back the order rows stored for a schedule. change() goes from the bookings list into one
 * order's detail, acts there and comes back. It pauses the list's controller while the detail is
 * open and resumes it after, and the waits that follow expect the list to show the new status once
 * it is resumed.
 */
package com.obvilix.ctmy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.MyOrderActivity;
import com.obvilix.ctmy.activity.MyOrderDetailActivity;
import com.obvilix.ctmy.activity.OrderActivity;
import com.obvilix.ctmy.activity.UserListActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Booking a slot for a contact, paying for it, and the user's bookings with their detail. */
public class OrderTest extends RegisterBase {
	/** Books the slot for the contact in the given row, as the doctor's page hands it on. */
	private static UserListActivity book(String scheduleid, int row) throws Exception {
		// Only scheduleid varies between calls and chooses the slot to book. The user, hospital,
		// status and flag extras are the same for every booking.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("UserId", "1")
				.putExtra("scheduleid", scheduleid).putExtra("HospitaCode", "420001").putExtra("status", "0")
				.putExtra("flag", true);
		UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
		ListView contacts = (ListView) screen.findViewById(R.id.lv_list);
		// The contacts load asynchronously, and column() gives an empty list while the adapter is
		// null. Polling until all three names appear in order keeps the tap from landing on an
		// empty list.
		waitUntil(() -> column(contacts, R.id.item_name).equals(Arrays.asList("王小明", "王建华", "刘桂兰")));
		tap(contacts, row);
		// Tapping a row raises a confirmation dialog, and its submit button sends the booking.
		ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
		// Booked: the screen hands on to the order and closes; refused: it says why.
		waitUntil(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
		return screen;
	}

	/**
	 * Filters the order table on ScheduleID, so a slot with no orders yields an empty list rather
	 * than null.
	 */
	private static List<Map<String, Object>> orders(String scheduleid) {
		return Backend.where(backend.table("order"), "ScheduleID", scheduleid);
	}

	@Test
	public void aContactIsBookedAndTheNewOrderOpensForPayment() throws Exception {
		// Row 1 is the second contact, which is why the stored order carries the second name
		// listed.
		book("SC0001", 1);
		Map<String, Object> order = orders("SC0001").get(0);
		assertEquals("王建华", order.get("Name"));
		assertEquals(2L, Backend.num(backend.find("schedule", "scheduleid", "SC0001").get("Left")));
		Intent paying = next();
		assertEquals(OrderActivity.class.getName(), paying.getComponent().getClassName());
		// The payment screen is handed both the order number and the row ID of the order just
		// stored.
		assertEquals(order.get("orderid"), paying.getStringExtra("orderid"));
		assertEquals(order.get("ID").toString(), paying.getStringExtra("ID"));
	}

	@Test
	public void aFullSlotCannotBeBookedAgain() throws Exception {
		book("SC0003", 0);
		// The first booking filled SC0003, so this second booking, for another contact, is refused
		// with a toast instead of the screen closing.
		book("SC0003", 2);
		waitUntil(() -> "预约已满！".equals(ShadowToast.getTextOfLatestToast()));
		// The total of six counts the backend's existing orders plus the first booking, so the
		// refused booking stored no row.
		assertEquals(6, backend.table("order").size());
	}

	@Test
	public void payingByWeChatLeavesTheOrderUnpaid() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra("orderid", "YY20261202000002").putExtra("ID", "2");
		OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// The order loads behind a progress dialog; the fields below are read only after it has
		// closed.
		waitUntil(() -> answered(screen));
		assertEquals("李红梅", text(screen, R.id.tv_doctor));
		assertEquals("待支付", text(screen, R.id.tv_tip));
		assertTrue(shown(screen.findViewById(R.id.tv_submit)));
		screen.findViewById(R.id.tv_submit).performClick();
		// A payment that does not complete leaves a toast and reloads the order, so both are
		// awaited before the tip is read again.
		waitUntil(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()) && answered(screen));
		assertEquals("待支付", text(screen, R.id.tv_tip));
		// The stored Status stays 1, the value this order has while it shows as awaiting payment.
		assertEquals(1L, Backend.num(backend.find("order", "ID", "2").get("Status")));
	}

	@Test
	public void myBookingsShowTheirStatusAndAreCancelledOrReturnedFromTheirDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("UserId", "1");
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_list);
		// Four orders, one per status, with row 2 awaiting payment and row 3 paid.
		waitUntil(() -> column(list, R.id.tv_type).equals(Arrays.asList("取消订单", "待确认", "待支付", "已支付")));

		// Row 2 is cancelled from its detail; row 3, which is paid, is returned for a refund and
		// then shows as refunding.
		change(controller, 2, R.id.tv_cal, "订单已取消");
		waitUntil(() -> column(list, R.id.tv_type).equals(Arrays.asList("取消订单", "待确认", "取消订单", "已支付")));
		change(controller, 3, R.id.tv_tui, "退号成功，退款处理中");
		waitUntil(() -> column(list, R.id.tv_type).equals(Arrays.asList("取消订单", "待确认", "取消订单", "退款中")));
	}

	/** Opens the order in the row, taps the action and comes back to the list. */
	private static void change(ActivityController<MyOrderActivity> list, int row, int action, String said) throws Exception {
		tap((ListView) list.get().findViewById(R.id.lv_list), row);
		// The list is paused while the detail covers it, as on a device, and resumed after the
		// detail closes.
		list.pause();
		MyOrderDetailActivity detail = open(next());
		waitUntil(() -> answered(detail));
		// The list shows the order table in reverse order: row 2 is table entry 1 and row 3 is
		// entry 0, so 3 - row picks the order the detail should show.
		assertEquals(text(detail, R.id.tv_ordernum), Backend.str(backend.table("order").get(3 - row).get("orderid")));
		detail.findViewById(action).performClick();
		// Either action closes the detail once the backend has answered, and the toast it leaves
		// is checked after.
		waitUntil(() -> detail.isFinishing());
		assertEquals(said, ShadowToast.getTextOfLatestToast());
		list.resume();
	}
}
