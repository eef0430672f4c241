package com.evritec.sifa.view;

import android.support.v4.view.ViewPager;

/**
 *页面指示器View接口
 */
public interface IPageIndicatorView extends ViewPager.OnPageChangeListener {

}
