package com.obvilix.ctmy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.service.StepService;
import com.obvilix.ctmy.service.TimeService;
import com.obvilix.ctmy.utils.SharedPreferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The pedometer: steps from the step counter, the time, the day's history and the daily goal. */
@RunWith(RobolectricTestRunner.class)
public class StepActivityTest {

	@Test
	public void counterStepsShowDistanceCaloriesAndTheDayInHistory() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(counter);
		StepService service = Robolectric.setupService(StepService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.onBind(null));
		StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
		Robolectric.setupService(TimeService.class);
		shadowOf(Looper.getMainLooper()).idle();

		// the counter counts since boot: the first reading is the start, the second one adds 500
		for (float since : new float[] { 1000, 1500 }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { since }).build());
		}
		assertEquals("0.35", ((TextView) activity.findViewById(R.id.tv_km)).getText().toString());
		assertEquals("20.00", ((TextView) activity.findViewById(R.id.tv_dk)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		activity.findViewById(R.id.tv_data).performClick();
		StepHistoryActivity history = Robolectric.buildActivity(StepHistoryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView days = (ListView) history.findViewById(R.id.lv_list);
		assertEquals(1, days.getAdapter().getCount());
		assertEquals("500 步", ((Map<?, ?>) days.getAdapter().getItem(0)).get("step"));
	}

	@Test
	public void theGoalSetIsTheOneTheStepScreenReads() {
		StepSetPlanActivity plan = Robolectric.buildActivity(StepSetPlanActivity.class).setup().get();
		EditText et_step = (EditText) plan.findViewById(R.id.et_step);
		assertEquals("7000", et_step.getText().toString());
		et_step.setText("10000");
		plan.findViewById(R.id.btn_save).performClick();
		assertEquals("10000", new SharedPreferencesUtils(plan).getParam("planWalk_QTY", "7000"));
		assertTrue(plan.isFinishing());
	}
}
