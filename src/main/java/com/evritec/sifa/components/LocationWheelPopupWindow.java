/*
 * Shows a full-screen popup with two linked wheels: a province list built from the City items, and
 * that province's city names. It builds a province-city string from the current selections. The
 * city wheel is rebuilt whenever the province wheel settles, directly on each change when not
 * scrolling, or once when a scroll finishes, using the scrolling flag. Cancel, or any tap above or
 * below the picker panel, dismisses the popup; the confirm button runs the caller's listener.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.sifa.beans.City;
import com.evritec.sifa.components.wheel.AbstractWheelTextAdapter;
import com.evritec.sifa.components.wheel.ArrayWheelAdapter;
import com.evritec.sifa.components.wheel.OnWheelChangedListener;
import com.evritec.sifa.components.wheel.OnWheelScrollListener;
import com.evritec.sifa.components.wheel.WheelView;

import io.rong.imkit.R;

import java.util.List;

public class LocationWheelPopupWindow extends PopupWindow {

	private Context mContext;
	private List<City> locations;
	private View mMenuView;

	private WheelView country;
	private WheelView city;
	private TextView sure;
	private TextView cancle;
	private android.view.View.OnClickListener onClickListener;
	/**
	 * True while the province wheel is being scrolled, so per-item changes during the scroll skip
	 * rebuilding the city wheel.
	 */
	private boolean scrolling = false;
	LinearLayout parentWindows;

	/**
	 * locations must hold at least one entry, because initView reads its first element.
	 */
	public LocationWheelPopupWindow(Context context,
			List<City> locations, final android.view.View.OnClickListener onClickListener) {
		super();
		this.mContext = context;
		this.locations = locations;
		this.onClickListener = onClickListener;
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.dialog_voctaion_menu, null);
		parentWindows = (LinearLayout) mMenuView.findViewById(R.id.parent);
		country = (WheelView) mMenuView.findViewById(R.id.wl_country);
		city = (WheelView) mMenuView.findViewById(R.id.wl_city);
		cancle = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		sure = (TextView) mMenuView.findViewById(R.id.btn_sure);
		initView();
	}

	private void initView() {
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(onClickListener);

		// 设置弹出窗口的内容
		this.setContentView(mMenuView);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口是否可获取焦点
		this.setFocusable(true);
		// 设置弹出窗口动画
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		// 窗口背景
		ColorDrawable dw = new ColorDrawable(0x3f000000);
		// A semi-transparent dark background dims the screen behind the picker.
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These are the picker panel's bounds in mMenuView's coordinates. event.getY()
				// uses the same coordinates because the listener is on mMenuView, so a release
				// above or below the panel dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int bottom = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom) {
						dismiss();
					}
				}
				// Every touch is consumed, so taps inside the panel that miss its child views do
				// nothing.
				return true;
			}
		});

		country.setVisibleItems(5);
		LocationAdapter locationAdapter = new LocationAdapter(mContext);
		country.setViewAdapter(locationAdapter);
		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// Rebuilds the city wheel right away for changes made without a scroll, e.g. a
					// programmatic setCurrentItem.
					updateCities(city, locations.get(newValue).getCitys(),
							newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city,
						locations.get(country.getCurrentItem()).getCitys(),
						country.getCurrentItem());
			}
		});

		// Starts on the first province and fills the city wheel for it.
		country.setCurrentItem(0);
		updateCities(city, locations.get(country.getCurrentItem()).getCitys(),
				country.getCurrentItem());
	}

	/**
	 * 更新城市
	 */
	private void updateCities(WheelView city, List<String> cities, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, cities);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		// The city selection resets to the first city each time the list changes.
		city.setCurrentItem(0);
	}

	/**
	 * 获取选择地址
	 */
	public String getCurrentLocation() {
		// Returns an empty string when locations is null; otherwise the selected province name and
		// city name are joined with a hyphen.
		String location = "";
		if (locations != null) {
			City selectCity = locations.get(country.getCurrentItem());
			if (selectCity != null
					&& selectCity.getCitys().get(city.getCurrentItem()) != null) {
				location = selectCity.getProvinceName() + "-"
						+ selectCity.getCitys().get(city.getCurrentItem());
			}
		}
		return location;
	}

	/**
	 * 区域适配器
	 */
	private class LocationAdapter extends AbstractWheelTextAdapter {
		protected LocationAdapter(Context context) {
			// Each item uses the simple_child layout, with its text in txt_name.
			super(context, R.layout.simple_child, 0);
			setItemTextResource(R.id.txt_name);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return locations != null ? locations.get(index).getProvinceName()
					: null;
		}

		@Override
		public int getItemsCount() {
			// Reports zero items when locations is null, so the wheel shows nothing rather than
			// calling getItemText.
			return locations != null ? locations.size() : 0;
		}
	}

}
