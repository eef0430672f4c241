/*
 * Contract a presenter needs from its view: the application and timeout reporting.
 */
package com.evritec.sifa;

public interface BaseView {
    public MyApplication getMyApplication();
    public void showTimeoutError();
}
