/*
 * Drives the duty-specialist screens: a strip of days above a list of specialists, where each
 * row's button text decides whether a tap grabs a slot, refuses with a toast, or opens the
 * specialist's question board. A grab made from cell 2 is stored with today's date plus two, so
 * the cells are checked as days counted from today. After a successful grab the detail screen
 * finishes and the post screen sends a question tied to that day's slot. Checks read the duty,
 * grab and question tables.
 */
package com.obvilix.ctmy.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.AskDetailActivity;
import com.obvilix.ctmy.activity.DutySpecialistAQActivity;
import com.obvilix.ctmy.activity.DutySpecialistActivity;
import com.obvilix.ctmy.activity.DutySpecialistDetailActivity;
import com.obvilix.ctmy.activity.DutySpecialistPostActivity;
import com.obvilix.ctmy.view.HandyView;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 名医在线 tile: duty specialists by day, grabbing a slot, asking, and a specialist's Q&A board. */
public class DutySpecialistTest extends Steps {
	/**
	 * Every test opens the specialist list with this same intent, naming the tile in its extra.
	 */
	static final Intent TILE = new Intent().putExtra("mName", "名医在线");

	/**
	 * A cell counts as selected when its day label is drawn in the white colour resource; it reads
	 * the laid-out child, so the index is a visible cell, not an adapter position.
	 */
	static boolean highlighted(GridView days, int cell) {
		TextView day = (TextView) days.getChildAt(cell).findViewById(R.id.tv_day);
		return day.getCurrentTextColor() == days.getResources().getColor(R.color.white);
	}

	/**
	 * Passes the cell index as both position and id, which is what the grid's click listener
	 * receives.
	 */
	static void tapDay(GridView days, int cell) {
		days.performItemClick(days.getChildAt(cell), cell, cell);
	}

	@Test
	public void specialistsAreListedByDayAndASlotIsGrabbed() throws Exception {
		logIn("13800000001", "123456");
		ActivityController<DutySpecialistActivity> screen = Robolectric.buildActivity(DutySpecialistActivity.class, TILE).setup();
		DutySpecialistActivity duty = screen.get();
		ListView list = (ListView) duty.findViewById(R.id.lv_list);
		GridView days = (GridView) duty.findViewById(R.id.gv_day);
		waitRows(list, 3);
		// On opening, the first cell (today) is the selected one.
		assertTrue(highlighted(days, 0));
		// Kept to check that coming back restores the same header text.
		String today = text(duty, R.id.tv_today);
		tapDay(days, 1);
		waitRows(list, 2);
		// A row reading 偷听 has no slots left, so tapping it just toasts that they are gone.
		assertEquals("偷听", text(row(list, 1), R.id.tv_qiang));
		tap(list, 1);
		assertEquals("号已经被抢光了！", ShadowToast.getTextOfLatestToast());
		tapDay(days, 2);
		waitRows(list, 1);
		assertTrue(highlighted(days, 2));
		assertEquals("抢号", text(row(list, 0), R.id.tv_qiang));
		tap(list, 0);
		DutySpecialistDetailActivity detail = open(DutySpecialistDetailActivity.class, next(duty));
		waitUntil(() -> "郑海燕".equals(text(detail, R.id.item_name)));
		detail.findViewById(R.id.iv_qiang).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("恭喜你抢号成功", ShadowToast.getTextOfLatestToast());
		// After the grab the slot's Count for doctor 306 is 2, and the newest grab row carries the
		// tapped day, two days from today.
		Map<String, Object> slot = backend.find("duty", "DoctorID", "306");
		assertEquals(2L, slot.get("Count"));
		List<Map<String, Object>> grabs = backend.table("grab");
		assertEquals(LocalDate.now().plusDays(2).toString(), grabs.get(grabs.size() - 1).get("Date"));

		// Pausing and resuming reloads the list for today and reselects cell 0, leaving the header
		// as it was.
		screen.pause().resume();
		waitRows(list, 3);
		assertTrue(highlighted(days, 0));
		assertEquals(today, text(duty, R.id.tv_today));
	}

	@Test
	public void aSlotNotOpenOrTakenAtGrabbingSaysSo() throws Exception {
		logIn("13800000001", "123456");
		DutySpecialistActivity duty = open(DutySpecialistActivity.class, TILE);
		ListView list = (ListView) duty.findViewById(R.id.lv_list);
		waitRows(list, 3);
		// Cell 3 holds a slot whose time has not started, so the row reads 未开始 and a tap only
		// toasts a refusal.
		tapDay((GridView) duty.findViewById(R.id.gv_day), 3);
		waitRows(list, 1);
		assertEquals("未开始", text(row(list, 0), R.id.tv_qiang));
		tap(list, 0);
		assertEquals("时间还未开始不可抢号", ShadowToast.getTextOfLatestToast());

		String tomorrow = LocalDate.now().plusDays(1).toString();
		// The detail screen is opened directly with the extras a tapped row would carry, for
		// doctor 305 whose slot tomorrow is already taken.
		DutySpecialistDetailActivity detail = open(DutySpecialistDetailActivity.class, new Intent().putExtra("UserId", "1")
				.putExtra("Date", tomorrow).putExtra("DoctorID", "305").putExtra("flag", true));
		detail.findViewById(R.id.iv_qiang).performClick();
		// The dialog comes after the grab request replies, so the wait is for its content view
		// rather than for any dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.contentTextView) != null);
		Dialog full = ShadowDialog.getLatestDialog();
		assertEquals("已抢完", text(full.findViewById(android.R.id.content), R.id.contentTextView));
		// Confirming leads to the board in TimeSate 5, for the same day.
		full.findViewById(R.id.submitBtn).performClick();
		Intent watching = next(detail);
		assertEquals(DutySpecialistAQActivity.class.getName(), watching.getComponent().getClassName());
		assertEquals("5", watching.getStringExtra("TimeSate"));
		assertEquals(tomorrow, watching.getStringExtra("Date"));
	}

	@Test
	public void aDutySpecialistIsAskedAfterGrabbingTodaysSlot() throws Exception {
		logIn("13800000001", "123456");
		DutySpecialistActivity duty = open(DutySpecialistActivity.class, TILE);
		ListView list = (ListView) duty.findViewById(R.id.lv_list);
		waitRows(list, 3);
		// Row 0 is today's slot, still open for grabbing by this user.
		tap(list, 0);
		DutySpecialistDetailActivity detail = open(DutySpecialistDetailActivity.class, next(duty));
		detail.findViewById(R.id.iv_qiang).performClick();
		waitUntil(detail::isFinishing);
		DutySpecialistPostActivity post = open(DutySpecialistPostActivity.class, next(detail));
		// Three pictures fill the attachment grid, leaving no add cell.
		takePhoto(post);
		takePhoto(post);
		takePhoto(post);
		// A picture of the full grid is dropped, then the add cell that takes its place is held.
		GridView grid = (GridView) post.findViewById(R.id.gv_file);
		longPress(grid, 0);
		assertNull(next(post));
		// Item 0 removes the picture; the two left are what the question sends.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		longPress(grid, 2);
		((EditText) post.findViewById(R.id.et_wen)).setText("心慌胸闷一周了，需要住院吗？");
		((HandyView) post.findViewById(R.id.hv_handyview)).getRightView().performClick();
		waitUntil(post::isFinishing);
		List<Map<String, Object>> questions = backend.table("question");
		Map<String, Object> asked = questions.get(questions.size() - 1);
		assertEquals("心慌胸闷一周了，需要住院吗？", asked.get("Contents"));
		// Type 1 marks a duty-specialist question, tied to today's slot with doctor 301.
		assertEquals(1L, asked.get("Type"));
		assertEquals(301L, asked.get("DoctorID"));
		assertEquals(LocalDate.now().toString(), asked.get("Date"));
		assertEquals(2, ((List<?>) asked.get("Files")).size());
	}

	@Test
	public void aSpecialistsBoardShowsTheQuestionsAndLeadsToOnesOwn() throws Exception {
		// A second account, for which the same row 0 leads straight to the board in TimeSate 4
		// instead of the detail screen.
		logIn("13800000002", "123456");
		DutySpecialistActivity duty = open(DutySpecialistActivity.class, TILE);
		ListView list = (ListView) duty.findViewById(R.id.lv_list);
		waitRows(list, 3);
		tap(list, 0);
		Intent watching = next(duty);
		assertEquals("4", watching.getStringExtra("TimeSate"));
		DutySpecialistAQActivity board = open(DutySpecialistAQActivity.class, watching);
		ListView asked = (ListView) board.findViewById(R.id.lv_list);
		waitRows(asked, 1);
		assertEquals("张明华", text(board, R.id.item_name));
		assertEquals("最近总是胸闷气短，需要做哪些检查？", text(row(asked, 0), R.id.tv_wen));
		tap(asked, 0);
		Intent chat = next(board);
		assertEquals(AskDetailActivity.class.getName(), chat.getComponent().getClassName());
		// A board row opens the chat for its question id, with the ask flag set so follow-ups can
		// be sent.
		assertEquals("q-duty-1", chat.getStringExtra("Id"));
		assertTrue(chat.getBooleanExtra("ask", false));
		// Asking from the board starts the post screen and closes the board.
		board.findViewById(R.id.tv_sub).performClick();
		assertEquals(DutySpecialistPostActivity.class.getName(), next(board).getComponent().getClassName());
		assertTrue(board.isFinishing());
	}
}
