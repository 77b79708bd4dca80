/*
 * Walks the guided-diagnosis pages by posting bridge messages as the page would. A cmd 1 message
 * loads the named page, a cmd 2 message fetches data that arrives as a BindData call, and loaded()
 * prompts a page to bind its data. The tests check the back steps between pages and fragments, and
 * a screen closed while the lock on backend is held.
 */
package com.obvilix.ctmy.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
import com.obvilix.ctmy.activity.RegisterActivity;
import com.obvilix.ctmy.activity.RegisterHospitalActivity;
import com.obvilix.ctmy.fragment.IntelligentBobyListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Guided diagnosis: from a body part to its symptoms, the possible diseases, one disease and booking. */
public class GuideTest extends PageTest {
	private static final String PAGES = "file:///android_asset/intelligent/";

	/**
	 * Sends both halves of a back key press through dispatchKeyEvent, so the activity's own key
	 * handling runs; onBackPressed alone would skip it.
	 */
	private static void back(IntelligentListActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void fromTheBodyFigureToBookingAtAHospital() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("mName", "挂号问诊")).setup().get();
		register.findViewById(R.id.fl_zn).performClick();
		IntelligentActivity guide = Robolectric.buildActivity(IntelligentActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		assertEquals(PAGES + "intelligent_diagnosis.html", url(guide));

		// Body part 1 with sex 0 leads to the symptoms page, whose cmd 2 fetch lists 头痛 under ID
		// 101.
		post(guide, "{cmd:1,extra:{id:'1',sex:'0',page:'symptoms_list.html'}}");
		assertEquals(PAGES + "symptoms_list.html", url(guide));
		post(guide, "{cmd:2,extra:{action:'symptomslist'}}");
		assertTrue(text(called(guide, "BindData")).contains("\"ID\":101,\"Name\":\"头痛\""));

		post(guide, "{cmd:1,extra:{symptom_id:'101',sex:'0',page:'possibleDisease_list.html'}}");
		loaded(guide);
		assertTrue(text(called(guide, "BindData")).contains("\"ID\":1,\"Name\":\"偏头痛\""));

		post(guide, "{cmd:1,extra:{disease_id:'1',page:'disease.html'}}");
		assertEquals(PAGES + "disease.html", url(guide));
		loaded(guide);
		assertTrue(text(called(guide, "BindData")).contains("\"Department\":\"神经内科\""));
		post(guide, "{cmd:1,extra:{}}");
		assertEquals(RegisterHospitalActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// back from the detail, the list of diseases is fetched again
		guide.onBackPressed();
		assertEquals(PAGES + "possibleDisease_list.html", url(guide));
		loaded(guide);
		assertTrue(text(called(guide, "BindData")).contains("偏头痛"));
		post(guide, "{cmd:1,extra:{disease_id:'1',page:'disease.html'}}");
		// Holding the lock on backend, the test loads the disease page and then backs out of it,
		// so the disease fetch is still unanswered when the page is left.
		synchronized (backend) { // left before the disease comes
			loaded(guide);
			guide.onBackPressed();
		}
		settle();
	}

	@Test
	public void theSexChosenOnTheFigureGivesItsListOfPartsAndBackReturnsToIt() throws Exception {
		IntelligentActivity guide = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
		// The header's right button does not switch page; it makes the javascript:sex() call on
		// the current page.
		guide.handyView.findViewById(R.id.tv_head_right).performClick();
		assertEquals("javascript:sex()", url(guide));
		// Sex 1 opens the parts list screen, whose list has 女性生殖 and not 男性生殖.
		post(guide, "{cmd:3,extra:{sex:'1'}}");
		ActivityController<IntelligentListActivity> screen = Robolectric.buildActivity(IntelligentListActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup();
		IntelligentListActivity parts = screen.get();
		loaded(parts);
		String list = text(called(parts, "BindData"));
		assertTrue(list.contains("女性生殖") && !list.contains("男性生殖"));

		post(parts, "{cmd:1,extra:{symptom_id:'9',sex:'',page:'symptoms_list.html'}}");
		post(parts, "{cmd:2,extra:{action:'symptomslist'}}");
		assertTrue(text(called(parts, "BindData")).contains("月经不调"));
		// The first back goes from the symptoms to the parts fragment without finishing; the
		// second back, below, finishes the screen.
		back(parts);
		assertTrue(parts.getSupportFragmentManager().findFragmentById(R.id.simple_fragment)
				instanceof IntelligentBobyListFragment);
		assertFalse(parts.isFinishing());
		synchronized (backend) { // the parts asked for again, and the screen closed before they come
			loaded(parts);
			back(parts);
			assertTrue(parts.isFinishing());
			screen.pause().stop().destroy();
		}
		settle();
	}
}
