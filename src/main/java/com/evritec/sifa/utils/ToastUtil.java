/*
 * Shows toasts through one static Toast, so a new message replaces the one on screen instead of
 * queuing behind it. Each show method first checks that it was given the MyApplication context. It
 * then cancels the previous toast and creates and shows a new one. The centered variants inflate
 * the toast layout and set its text themselves.
 */
package com.evritec.sifa.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.sifa.MyApplication;
import com.evritec.sifa.R;

public class ToastUtil{
    /**
     * Holds the last toast shown. It is null before the first show and after cancelToast.
     */
    private static Toast mToast;  
    
    private static void checkContext(Context context) {
    	// Null, or any context other than MyApplication (an Activity included), throws a
    	// RuntimeException before anything is shown.
    	if(context == null || !(context instanceof MyApplication)) {
    		throw new RuntimeException("context must be MyApplication");
    	}
    }
    
    /**
     * Does nothing when no toast is held, so it can be called repeatedly.
     */
    public static void cancelToast(){  
        if (mToast != null){  
            mToast.cancel();  
            mToast = null;  
        }  
    }  

    public static void showShort(final Context context, final CharSequence message) {
    	checkContext(context);
    	// Cancelling first makes the old toast leave the screen at once, so only one toast is held
    	// at a time.
    	cancelToast();
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showShort(final Context context, final int message) {
    	checkContext(context);
    	cancelToast();
        // The int overloads take a string resource id, not a number to print.
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showLong(final Context context, final CharSequence message) {
    	checkContext(context);
    	cancelToast();
    	mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    public static void showLong(final Context context, final int message) {
    	checkContext(context);
    	cancelToast();
    	mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    	mToast.show();
    }
    
    public static void showLongToCenter(final Context context, final CharSequence message) {
    	checkContext(context);
    	cancelToast();
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast, null);
        TextView tips = (TextView) toastView.findViewById(R.id.toast_tip);
        tips.setText(message);
        mToast = new Toast(context);
        // The toast is centered with no offset. Its custom view replaces the default look, so the
        // text must be set on toast_tip.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(toastView);
        mToast.show();
    }
    
    public static void showShortToCenter(final Context context, final CharSequence message) {
    	checkContext(context);
    	cancelToast();
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast, null);
        TextView tips = (TextView) toastView.findViewById(R.id.toast_tip);
        tips.setText(message);
        mToast = new Toast(context);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(toastView);
        mToast.show();
    }
}
