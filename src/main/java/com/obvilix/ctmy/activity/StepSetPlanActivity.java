/*
 * Edits the daily step goal, showing the stored goal or 7000 when none is saved. A save writes the
 * goal as text and then tells StepService through the GOAL_CHANGED action.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.service.StepService;
import com.obvilix.ctmy.utils.SharedPreferencesUtils;
import com.obvilix.ctmy.utils.StringUtils;

/**
 * 设置每日计步目标（planWalk_QTY，以字符串保存，StepActivity 读取）
 */
public class StepSetPlanActivity extends BaseActivity {
	private SharedPreferencesUtils sp;
	private EditText et_step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_plan);
		sp = new SharedPreferencesUtils(this);
		et_step = (EditText) findViewById(R.id.et_step);
		// The value is stored as a string, so it is cast to String, and the default is given as a
		// string too.
		et_step.setText((String) sp.getParam("planWalk_QTY", "7000"));
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String plan = et_step.getText().toString().trim();
				if (StringUtils.isEmpty(plan)) {
					showToastShort("请输入目标步数");
					return;
				}
				// Parsing and re-printing gives the number in its plain form: " 08000 " is trimmed
				// to "08000" and stored as "8000".
				sp.setParam("planWalk_QTY", String.valueOf(Integer.parseInt(plan)));
				// The pedometer, if it is counting, shows the new goal at once.
				startService(new Intent(StepSetPlanActivity.this, StepService.class).setAction(StepService.GOAL_CHANGED));
				showToastShort("设置成功");
				finish();
			}
		});
	}
}
