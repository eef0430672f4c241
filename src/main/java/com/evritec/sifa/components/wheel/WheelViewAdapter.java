/*
 * Contract for wheel item views: one view per index, a count, an empty-slot view and data-change
 * observer registration.
 */
package com.evritec.sifa.components.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
  View getItem(int index, View convertView, ViewGroup parent);

  int getItemsCount();

  View getEmptyItem(View convertView, ViewGroup parent);

  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);
}
