/*
 * Callback pair marking when a wheel's scrolling starts and finishes.
 */
package com.evritec.sifa.components.wheel;

public interface OnWheelScrollListener
{
  void onScrollingStarted(WheelView wheel);

  void onScrollingFinished(WheelView wheel);
}
