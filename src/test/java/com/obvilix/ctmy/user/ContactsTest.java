/*
 * Drives the family-contacts screens from the "我的" tab against the test backend, and checks both
 * what the screens show and what the backend's contact table holds. The list screen's controller
 * is kept because the edit screen finishes back to it: pausing and resuming the list makes it load
 * again. One edit screen serves adding, editing and deleting, depending on whether the header
 * button or a row opened it. The limit test seeds extra contacts straight into the backend before
 * logging in.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.AddUserListActivity;
import com.obvilix.ctmy.activity.UserListActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The family contacts (成员管理) from the "我的" tab: list, add, edit and delete. */
public class ContactsTest extends AccountTest {

	/**
	 * Builds the first row's view straight from the adapter, so the name can be read without a
	 * layout pass. It returns null while the adapter is empty, which lets the waits below poll
	 * before the load arrives.
	 */
	private static String firstName(UserListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		return rows.getAdapter().getCount() == 0 ? null : text(rows.getAdapter().getView(0, null, rows), R.id.item_name);
	}

	/** Saves the contact screen and comes back to the list, which loads again. */
	private static void save(AddUserListActivity edit, ActivityController<UserListActivity> list) throws Exception {
		// The header's right button saves. Waiting on isFinishing makes sure the save has returned
		// before the list is asked to reload.
		edit.findViewById(R.id.tv_head_right_expand).performClick();
		waitUntil(() -> edit.isFinishing());
		// Pausing and then resuming runs the list's resume path again, and that is how the list
		// picks up the saved change.
		list.pause().resume();
	}

	@Test
	public void aContactIsAddedEditedAndDeletedInTheList() throws Exception {
		// This user starts with no contacts, so the empty placeholder ly_bg has to show before
		// anything is added.
		View tab = openMyTab("13800000003");
		tab.findViewById(R.id.ly_cygl).performClick();
		ActivityController<UserListActivity> list = start(main.get(), UserListActivity.class);
		View empty = list.get().findViewById(R.id.ly_bg);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);

		AddUserListActivity add = tap(list.get(), list.get().findViewById(R.id.tv_head_right_expand), AddUserListActivity.class);
		assertEquals("添加联系人", text(add, R.id.tv_head_middle));
		((EditText) add.findViewById(R.id.et_name)).setText("陈小雨");
		((EditText) add.findViewById(R.id.et_phone)).setText("13900000031");
		((EditText) add.findViewById(R.id.et_old)).setText("12");
		((EditText) add.findViewById(R.id.et_cardid)).setText("420111201403153328");
		add.findViewById(R.id.iv_mo).performClick();
		// 女 is tapped, then the choice is cancelled: the contact stays 男.
		add.findViewById(R.id.tv_sex).performClick();
		Dialog sexes = ShadowDialog.getLatestDialog();
		sexes.findViewById(R.id.iv_xtflag).performClick();
		sexes.findViewById(R.id.cancleBtn).performClick();
		save(add, list);
		waitUntil(() -> "陈小雨".equals(firstName(list.get())));
		// The backend keeps the uncancelled 男 as 0.
		assertEquals(0, backend.find("contact", "FamilyName", "陈小雨").get("Sex"));
		// One contact is in and the limit is six, so the counter reads 1 and 5.
		assertEquals("已添加1人，还能添加5人", text(list.get(), R.id.tv_pnum));

		ListView rows = (ListView) list.get().findViewById(R.id.lv_list);
		// A row tap opens the same edit screen, prefilled; the id-number check shows it carries
		// the saved contact.
		shadowOf(rows).performItemClick(0);
		AddUserListActivity edit = open(list.get(), AddUserListActivity.class);
		assertEquals("420111201403153328", text(edit, R.id.et_cardid));
		((EditText) edit.findViewById(R.id.et_name)).setText("陈雨");
		save(edit, list);
		waitUntil(() -> "陈雨".equals(firstName(list.get())));

		shadowOf(rows).performItemClick(0);
		AddUserListActivity delete = open(list.get(), AddUserListActivity.class);
		// tv_del deletes from the edit screen, which then finishes like a save.
		delete.findViewById(R.id.tv_del).performClick();
		waitUntil(() -> delete.isFinishing());
		list.pause().resume();
		waitUntil(() -> empty.getVisibility() == View.VISIBLE && rows.getVisibility() == View.GONE);
		// String.valueOf makes the check hold whether the table keeps UserID as a number or as
		// text. User 3 must have no contacts left.
		assertEquals(0, backend.table("contact").stream().filter(c -> "3".equals(String.valueOf(c.get("UserID")))).count());
	}

	@Test
	public void noSeventhContactCanBeAdded() throws Exception {
		// Adds three copies of row 1 with FamilyIDs 10, 11 and 12, bringing user 13800000001's
		// list to the six the counter asserts below.
		for (int n = 0; n < 3; n++) {
			// Copying into a new map means changing FamilyID leaves the seeded row as it was.
			Map<String, Object> contact = new LinkedHashMap<String, Object>(backend.table("contact").get(1));
			contact.put("FamilyID", 10 + n);
			backend.table("contact").add(contact);
		}
		View tab = openMyTab("13800000001");
		tab.findViewById(R.id.ly_cygl).performClick();
		UserListActivity list = open(main.get(), UserListActivity.class);
		waitUntil(() -> "已添加6人，还能添加0人".equals(text(list, R.id.tv_pnum)));
		list.findViewById(R.id.tv_head_right_expand).performClick();
		// A full list refuses the header button with this toast, and the next line checks that no
		// add screen was started.
		assertEquals("联系人数量已满", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
