/*
 * stepCount is today's running total, not the steps just added.
 */
package com.obvilix.ctmy.step;

/**
 * 步数更新回调：StepService 每走一步都以今天的步数调用一次（在主线程）
 */
public interface UpdateUiCallBack {
	void updateUi(int stepCount);
}
