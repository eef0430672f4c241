package com.evritec.sifa.view;

/**
 *ViewPager图标接口
 */
public interface IconPagerAdapter {

    //获取图标
    public int getIconResId(int index);
}
