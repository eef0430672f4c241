/*
 * Shows an HTML update notice in a WebView inside an AlertDialog sized to 95% of the screen width,
 * with a text view that runs a caller-supplied click listener. setOnClickListener must be called
 * before the dialog is first shown, because init passes the listener to the view only when it
 * builds the layout. The WebView is destroyed on dismiss only if setOnDismissListener has been
 * called; after that, onStart rebuilds the content so the dialog can be shown again.
 */
package com.evritec.sifa.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.R;

public class CheckVersionDialog extends AlertDialog {
    private String data;
    private Context context;

    private WebView webView;

    private View.OnClickListener onClickListener;

    /**
     * data is the HTML markup rendered in the WebView.
     */
    public CheckVersionDialog(Context context, String data) {
        super(context);
        this. context = context;
        this.data = data;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first show, onCreate has already built the content. After the dismiss wrapper has
        // nulled the WebView, showing the dialog again builds everything anew.
        if (webView == null) {
            init();
        }
    }

    /**
     * Destroys the WebView when the dialog is dismissed, then calls the given listener.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    private void init(){
        View contentView = LayoutInflater.from(context).inflate(com.evritec.sifa.R.layout.check_version_dialog_layout,null,false);
        setContentView(contentView);

        webView = (WebView) contentView.findViewById(R.id.webview);
        TextView updateNowTextView = (TextView) contentView.findViewById(com.evritec.sifa.R.id.updateNowTextView);

        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // With a null base URL, the string is rendered directly as UTF-8 HTML.
        webView.loadDataWithBaseURL(null,data, "text/html", "UTF-8",null);
        updateNowTextView.setOnClickListener(onClickListener);

        //set the dialog width
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // For example, a display 1080 pixels wide gives a dialog 1026 pixels wide.
        params.width = (int) (d.widthPixels * 0.95);
        dialogWindow.setAttributes(params);
    }
}
