/*
 * Callback receiving a wheel and its old and new values.
 */
package com.evritec.sifa.components.wheel;

public interface OnWheelChangedListener
{
  void onChanged(WheelView wheel, int oldValue, int newValue);
}
