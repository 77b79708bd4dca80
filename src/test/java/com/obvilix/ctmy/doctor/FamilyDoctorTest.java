/*
 * Covers the family-doctor area from the centre list down to sending a question. It searches
 * centres with remembered history and switches city, then lists a centre's teams inside a nested
 * tab fragment. It opens a team's page with its dial and ask buttons, scans a code through the
 * camera preview callback, and builds a question from photo, gallery and file attachments plus
 * health flags. Screens return results through the helpers back and search, which hand the closed
 * screen's result to the one that started it. The first two tests and the logged-out one run
 * without logging in.
 */
package com.obvilix.ctmy.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.CityActivity;
import com.obvilix.ctmy.activity.FamilyDoctorListActivity;
import com.obvilix.ctmy.activity.FamilyDoctorPostActivity;
import com.obvilix.ctmy.activity.FamilyTeamDetailActivity;
import com.obvilix.ctmy.activity.FileManagerActivity;
import com.obvilix.ctmy.activity.HospitalSearchActivity;
import com.obvilix.ctmy.activity.ListShowActivity;
import com.obvilix.ctmy.activity.MipcaActivityCapture;
import com.obvilix.ctmy.activity.PreviewImageActivity;
import com.obvilix.ctmy.fragment.FamilyDoctorListFragment;
import com.obvilix.ctmy.view.HandyView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The family-doctor tile: community centres, their teams, a team's page, scanning and asking the team. */
public class FamilyDoctorTest extends Steps {
	/**
	 * Extras for team 1 together with its centre's name, shared by the team-page tests.
	 */
	static final Intent TEAM = new Intent().putExtra("Id", "1").putExtra("SName", "幸福路社区卫生服务中心");

	@Test
	public void centresAreSearchedWithHistoryAndACityIsPicked() throws Exception {
		FamilyDoctorListActivity centres = open(FamilyDoctorListActivity.class, new Intent());
		ListView list = (ListView) centres.findViewById(R.id.lv_list);
		waitRows(list, 3);
		// The search screen's answer is handed back to the centre list, which reloads to the one
		// matching centre.
		search(centres, centres.findViewById(R.id.l_search), HospitalSearchActivity.class, "滨江");
		waitRows(list, 1);
		assertEquals("滨江社区卫生服务中心", text(row(list, 0), R.id.item_title));

		centres.findViewById(R.id.l_search).performClick();
		// Reopening search lists the last term first and a row to clear history after it.
		HospitalSearchActivity again = open(HospitalSearchActivity.class, next(centres));
		ListView history = (ListView) again.findViewById(R.id.lv_list);
		assertEquals("滨江", text(row(history, 0), R.id.tv_date));
		assertEquals("清除历史记录", text(row(history, 1), R.id.tv_date));

		HandyView bar = (HandyView) centres.findViewById(R.id.hv_handyview);
		// The bar's right side shows the current city, with a link beside it to switch.
		assertEquals("武汉", bar.getRightView().getText().toString());
		assertEquals("切换城市", text(bar, R.id.tv_head_right_expand));
		bar.findViewById(R.id.tv_head_right_expand).performClick();
		Intent picking = next(centres);
		CityActivity city = open(CityActivity.class, picking);
		ListView cities = (ListView) city.findViewById(R.id.lv_right);
		// The name is read before the tap so it can be compared once the city result is delivered.
		String picked = text(row(cities, 1), R.id.tv_date);
		tap(cities, 1);
		back(centres, picking, city);
		assertEquals(picked, bar.getRightView().getText().toString());
		assertEquals(View.VISIBLE, bar.getRightView().getVisibility());

		// The tapped centre passes its SId, F_Id and name on to the screen that lists its teams.
		tap(list, 0);
		Intent community = next(centres);
		assertEquals(ListShowActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("102", community.getStringExtra("SId"));
		assertEquals("c2", community.getStringExtra("F_Id"));
		assertEquals("滨江社区卫生服务中心", community.getStringExtra("SName"));
	}

	@Test
	public void aCentresTeamsAreListedAndSearched() throws Exception {
		ListShowActivity community = open(ListShowActivity.class, new Intent().putExtra("SId", "101")
				.putExtra("F_Id", "c1").putExtra("SName", "幸福路社区卫生服务中心"));
		// The team list lives in a tab fragment nested inside the pager fragment, so the loop
		// keeps the view of the FamilyDoctorListFragment among its children; if none matched,
		// teams stays null and the next lookup throws.
		Fragment pager = community.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
		View teams = null;
		for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
			teams = tab instanceof FamilyDoctorListFragment ? tab.getView() : teams;
		}
		ListView list = (ListView) teams.findViewById(R.id.lv_list);
		waitRows(list, 2);
		// The activity is passed as the starter because screens started from its fragment are
		// recorded on the host activity.
		search(community, teams.findViewById(R.id.l_search), HospitalSearchActivity.class, "四至六组");
		waitRows(list, 1);
		assertEquals("李秀英家庭医生团队", text(row(list, 0), R.id.item_title));
		assertEquals("负责辖区：幸福路社区四至六组", text(row(list, 0), R.id.item_good));

		tap(list, 0);
		Intent team = next(community);
		assertEquals(FamilyTeamDetailActivity.class.getName(), team.getComponent().getClassName());
		assertEquals("2", team.getStringExtra("Id"));
		assertEquals("幸福路社区卫生服务中心", team.getStringExtra("SName"));
	}

	@Test
	public void aTeamsPageShowsItsDoctorsDialsAndLeadsToAsking() throws Exception {
		logIn("13800000001", "123456");
		FamilyTeamDetailActivity team = open(FamilyTeamDetailActivity.class, TEAM);
		ListView doctors = (ListView) team.findViewById(R.id.lv_list);
		waitRows(doctors, 2);
		assertEquals("王建国家庭医生团队", text(team, R.id.tv_team));
		assertEquals("负责辖区：幸福路社区一至三组", text(team, R.id.tv_dq));
		assertEquals("幸福路社区卫生服务中心", text(team, R.id.tv_dz));
		assertEquals("周敏", text(row(doctors, 1), R.id.item_title));
		// Dialling starts ACTION_DIAL with the team's number as a tel: URI.
		team.findViewById(R.id.tv_tel).performClick();
		Intent dial = next(team);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88001234", dial.getDataString());
		// Asking passes the team id and puts the team's name in SName.
		team.findViewById(R.id.tv_sub).performClick();
		Intent ask = next(team);
		assertEquals(FamilyDoctorPostActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("1", ask.getStringExtra("Id"));
		assertEquals("王建国家庭医生团队", ask.getStringExtra("SName"));
	}

	@Test
	public void loggedOutTheTeamPageNeitherScansNorAsks() throws Exception {
		FamilyTeamDetailActivity team = open(FamilyTeamDetailActivity.class, TEAM);
		waitRows((ListView) team.findViewById(R.id.lv_list), 2);
		// Logged out, the code button just toasts a prompt to register and the ask button starts
		// nothing.
		team.findViewById(R.id.iv_code).performClick();
		assertEquals("请先注册登录！", ShadowToast.getTextOfLatestToast());
		team.findViewById(R.id.tv_sub).performClick();
		assertNull(next(team));
	}

	@Test
	public void aQrCodeIsScannedFromTheTeamPage() throws Exception {
		logIn("13800000001", "123456");
		FamilyTeamDetailActivity team = open(FamilyTeamDetailActivity.class, TEAM);
		team.findViewById(R.id.iv_code).performClick();
		// The camera permission is granted after the tap and before the scanner is built, so it is
		// granted when the scanner sets up its camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture scan = open(MipcaActivityCapture.class, next(team));
		// Called by hand because no real surface appears; the scanner's camera is then read from
		// its private field named camera.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		int width = 640, height = 480;
		BitMatrix code = new QRCodeWriter().encode("http://example.org/team?ID=1", BarcodeFormat.QR_CODE, width, height);
		// A preview frame in NV21 layout has width*height luminance bytes followed by half as many
		// chroma bytes: 640*480*3/2 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become 0 and light ones 255 in the luminance plane; the chroma
				// bytes stay zero.
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// The decoded text is shown as a toast and the scanner finishes.
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("http://example.org/team?ID=1", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theTeamIsAskedWithAttachmentsAndHealthFlags() throws Exception {
		logIn("13800000001", "123456");
		FamilyDoctorPostActivity post = open(FamilyDoctorPostActivity.class,
				new Intent().putExtra("Id", "1").putExtra("SName", "王建国家庭医生团队"));
		assertEquals("王建国家庭医生团队", text(post, R.id.tv_dname));
		assertEquals("王小明", text(post, R.id.tv_name));
		takePhoto(post);
		// The gallery result carries a content Uri of a picture written to the device's media
		// store.
		Intent gallery = attach(post, R.id.btn_alert_dialog_pick_photo);
		shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryPhoto("gallery.jpg")));
		write(new File(Environment.getExternalStorageDirectory(), "report.pdf"));
		Intent browsing = attach(post, R.id.btn_alert_dialog_pick_file);
		FileManagerActivity files = open(FileManagerActivity.class, browsing);
		ListView names = (ListView) files.findViewById(R.id.fileListView);
		// The file is tapped by its position in the list's adapter, so the order of other files
		// does not matter.
		tap(names, ((ArrayAdapter<String>) names.getAdapter()).getPosition("report.pdf"));
		back(post, browsing, files);
		GridView grid = (GridView) post.findViewById(R.id.gv_file);
		// Three attachments fill the grid, so its count is three with no add cell.
		assertEquals(3, grid.getAdapter().getCount());

		// Cell 0 is the photo; deleting it in the preview takes effect once the preview's result
		// is handed back.
		tap(grid, 0);
		Intent previewing = next(post);
		PreviewImageActivity preview = open(PreviewImageActivity.class, previewing);
		preview.findViewById(R.id.btn_preview_image_delete).performClick();
		back(post, previewing, preview);
		// Position 2 is now the add cell after the two remaining attachments, and the listener is
		// reached with a null view there.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
		// Item 0 removes the file at cell 1, leaving the gallery picture and the add cell.
		longPress(grid, 1);
		assertNull(next(post));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, grid.getAdapter().getCount());

		// In the health dialog one flag is turned on, which is stored as Identify "true,false".
		post.findViewById(R.id.ly_healthy).performClick();
		Dialog flags = ShadowDialog.getLatestDialog();
		flags.findViewById(R.id.iv_xyflag).performClick();
		flags.findViewById(R.id.submitBtn).performClick();
		((EditText) post.findViewById(R.id.et_wen)).setText("老人血压偏高，需要调整用药吗？");
		TextView submit = ((HandyView) post.findViewById(R.id.hv_handyview)).getRightView();
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		waitUntil(post::isFinishing);
		List<Map<String, Object>> questions = backend.table("question");
		Map<String, Object> asked = questions.get(questions.size() - 1);
		assertEquals("老人血压偏高，需要调整用药吗？", asked.get("Contents"));
		// Type 2 marks a family-team question; DivisionID comes from the Id extra the screen was
		// opened with.
		assertEquals(2L, asked.get("Type"));
		assertEquals(1L, asked.get("DivisionID"));
		assertEquals("true,false", asked.get("Identify"));
		List<?> sent = (List<?>) asked.get("Files");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).toString().contains("gallery"));
	}
}
