/*
 * Drives the home screen's first tile into the booking hub and checks where each of its three
 * entries leads. Hospital booking and guided diagnosis open without a login. Consultation shows a
 * login toast at first, and opens its screen only once a user has logged in.
 */
package com.obvilix.ctmy.register;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.LineDoctorPostActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.RegisterActivity;
import com.obvilix.ctmy.activity.RegisterHospitalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home screen's 挂号问诊 tile and the hub it opens. */
public class HubTest extends RegisterBase {
	@Test
	public void theHubOpensBookingConsultationForTheLoggedInAndGuidedDiagnosis() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) home.findViewById(R.id.layout_gridview);
		// The grid's first row belongs to the banner, so the position equal to the column count is
		// the first real tile.
		tap(tiles, tiles.getNumColumns());
		RegisterActivity hub = open(next());
		assertEquals("挂号问诊", text(hub, R.id.tv_head_middle));
		hub.findViewById(R.id.fl_yy).performClick();
		assertEquals(RegisterHospitalActivity.class.getName(), next().getComponent().getClassName());
		hub.findViewById(R.id.fl_zn).performClick();
		assertEquals(IntelligentActivity.class.getName(), next().getComponent().getClassName());
		hub.findViewById(R.id.fl_zx).performClick();
		assertEquals("请先登录注册", ShadowToast.getTextOfLatestToast());
		logIn("13800000001", "123456");
		// Drops one queued start, so the assertion below reads the start that the second
		// consultation tap makes.
		next();
		hub.findViewById(R.id.fl_zx).performClick();
		assertEquals(LineDoctorPostActivity.class.getName(), next().getComponent().getClassName());
	}
}
