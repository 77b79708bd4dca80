/*
 * Menu screen with two entries: tapping ly_step opens StepActivity and tapping ly_calendar opens
 * CalendarActivity. The header is titled through initHandyView, and its left button closes the
 * screen.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

/**
 * 健康工具
 */
public class HealtyToolActivity extends BaseActivity {

    HandyView handyView;
    LinearLayout ly_step,ly_calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthytool);
        ly_step = (LinearLayout)findViewById(R.id.ly_step);
        ly_calendar = (LinearLayout) findViewById(R.id.ly_calendar);
        initHandyView("健康工具");

        // Each entry starts a new activity and leaves this one on the back stack.
        ly_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealtyToolActivity.this,StepActivity.class);
                startActivity(intent);
            }
        });
        ly_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HealtyToolActivity.this,CalendarActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Sets the title, hides the header's down view, indents the left view by 20 and makes the left
     * button finish without setting a result.
     */
    public void initHandyView(String name){
        handyView=(HandyView) findViewById(R.id.hv_handyview);
        handyView.setMiddleViewText(name);
        handyView.setDownVisibility(View.GONE);
        handyView.setLeftViewMarginLeft(20);
        handyView.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
