/*
 * Callback with one no-argument method that implementers fill with the work to run.
 */
package com.obvilix.ctmy.countdownview;

public interface Action {
    void onAction();
}
