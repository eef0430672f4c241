/*
 * Supplies wheel item text from a list kept by reference, so later changes to that list show in
 * the count and text.
 */
package com.evritec.sifa.components.wheel;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter
{
  private List<T> items;

  public ArrayWheelAdapter(Context context, List<T> tList)
  {
    super(context);
    items = tList;
  }

  @Override
  public CharSequence getItemText(int index)
  {
    // An index outside the list yields null rather than throwing.
    if(index >= 0 && index < items.size())
    {
      T item = items.get(index);
      if(item instanceof CharSequence)
      {
        return (CharSequence) item;
      }
      return item.toString();
    }
    return null;
  }

  @Override
  public int getItemsCount()
  {
    return items.size();
  }
}
