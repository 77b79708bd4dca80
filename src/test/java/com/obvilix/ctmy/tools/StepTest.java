/*
 * Covers the health tools menu reached from its home tile, and the pedometer fed by a shadow
 * step-counter sensor. Before each test, a StepService is created and registered with the
 * application's shadow, so that activities binding to it get its binder. Sensor events go to the
 * registered listeners, and the test reads the screen's TextViews, the history list and the arc
 * view's fields. The goal change is sent back to the service by hand, because Robolectric only
 * records started services.
 */
package com.obvilix.ctmy.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.CalendarActivity;
import com.obvilix.ctmy.activity.HealtyToolActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.StepActivity;
import com.obvilix.ctmy.activity.StepHistoryActivity;
import com.obvilix.ctmy.activity.StepSetPlanActivity;
import com.obvilix.ctmy.service.StepService;
import com.obvilix.ctmy.service.TimeService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The health tools menu from its home tile, and the pedometer: steps, time, goal and history. */
public class StepTest extends BackendTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
	/**
	 * The single service instance that both the bind registration and the goal test's
	 * onStartCommand use.
	 */
	private StepService service;

	@Before
	public void stepCounter() {
		shadowOf(sensors).addSensor(counter);
		// Binding is stubbed with this service's own binder, so the activity and the test share
		// one counter and one goal.
		service = Robolectric.setupService(StepService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.onBind(null));
	}

	/** The counter counts since boot: each reading after the first adds the difference. */
	private void counted(float since) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { since }).build());
	}

	@Test
	public void theHomeTileOpensTheToolsMenuWithThePedometerAndTheCalendar() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) main.findViewById(R.id.layout_gridview);
		// The banner takes the first row, so tile 5 sits one row of columns further on.
		tiles.performItemClick(null, 5 + tiles.getNumColumns(), 0); // after the banner's row
		// Opening the module writes one modularlog row named 健康工具.
		waitUntil(() -> backend.table("modularlog").size() == 1);
		assertEquals("健康工具", backend.table("modularlog").get(0).get("Modular"));

		HealtyToolActivity tools = Robolectric.buildActivity(HealtyToolActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		tools.findViewById(R.id.ly_step).performClick();
		assertEquals(StepActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		tools.findViewById(R.id.ly_calendar).performClick();
		assertEquals(CalendarActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stepsShowDistanceCaloriesTimeAndTheDayInHistory() {
		ActivityController<StepActivity> opened = Robolectric.buildActivity(StepActivity.class).setup();
		StepActivity activity = opened.get();
		Robolectric.setupService(TimeService.class);
		shadowOf(Looper.getMainLooper()).idle();

		// The first reading, 1000, sets the baseline, and the second adds 1500 - 1000 = 500 steps.
		counted(1000);
		counted(1500);
		// The 500 steps show as 0.35 km and 20.00, or 0.7 m and 0.04 per step.
		assertEquals("0.35", ((TextView) activity.findViewById(R.id.tv_km)).getText().toString());
		assertEquals("20.00", ((TextView) activity.findViewById(R.id.tv_dk)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		activity.findViewById(R.id.tv_data).performClick();
		StepHistoryActivity history = Robolectric.buildActivity(StepHistoryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView days = (ListView) history.findViewById(R.id.lv_list);
		assertEquals(1, days.getAdapter().getCount());
		// Today's 500 steps make the one row of the history.
		assertEquals("500 步", ((Map<?, ?>) days.getAdapter().getItem(0)).get("step"));

		// leaving the pedometer leaves no time receiver behind
		opened.pause().stop().destroy();
		// Once the activity is destroyed, no receiver for TIME_CHANGED_ACTION is left registered.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(StepActivity.TIME_CHANGED_ACTION)).isEmpty());
	}

	@Test
	public void theGoalSetIsThePedometersGoal() {
		StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tv_set).performClick();
		StepSetPlanActivity plan = Robolectric.buildActivity(StepSetPlanActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		EditText et_step = (EditText) plan.findViewById(R.id.et_step);
		// The plan screen opens with the default goal of 7000.
		assertEquals("7000", et_step.getText().toString());
		et_step.setText("10000");
		plan.findViewById(R.id.btn_save).performClick();
		assertTrue(plan.isFinishing());
		// the running pedometer is told, and shows the new goal before any step
		Intent told;
		// Skips the other recorded service starts until the one whose action is GOAL_CHANGED.
		do {
			told = shadowOf(app).getNextStartedService();
		} while (!StepService.GOAL_CHANGED.equals(told.getAction()));
		// Robolectric does not run started services, so the goal intent is delivered to the bound
		// service directly.
		service.onStartCommand(told, 0, 2);
		Object arc = activity.findViewById(R.id.cc);
		assertEquals(10000, (int) ReflectionHelpers.getField(arc, "total"));

		counted(100);
		counted(130);
		// Readings of 100 and then 130 add 30 steps and leave the goal of 10000 unchanged.
		assertEquals(10000, (int) ReflectionHelpers.getField(arc, "total"));
		assertEquals(30, (int) ReflectionHelpers.getField(arc, "current"));
	}
}
