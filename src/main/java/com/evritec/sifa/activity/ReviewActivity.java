/*
 * Shows the stock review layout and owns a handler that drives presenter work from two message
 * codes. Message 1 asks the presenter to load the discussion list for the current stock once.
 * Message 2 refreshes the stock and reposts itself every 10 seconds. Both do nothing once the
 * activity has been collected or while stockReviewPresenter is null.
 */
package com.evritec.sifa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.presenter.StockReviewPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends BaseActivity {
    private MyHandler mHandler = new MyHandler(this);
    private List<UserBoxContent> userBoxContents = new ArrayList<>();
    private StockReviewPresenter stockReviewPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_review);
        initView();
    }

    private void initView() {
        initBulr();
    }

    private void initBulr() {

    }
    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return null;
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ReviewActivity> activity;
        MyHandler(ReviewActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReviewActivity theActivity = activity.get();
            switch (msg.what) {
                case 1:
                    // Removing the pending copy first means several queued requests collapse into
                    // one load.
                    removeMessages(1);
                    if (theActivity == null) return;
                    if (theActivity.stockReviewPresenter == null) return;
                    theActivity.stockReviewPresenter.loadStockDiscussWondertList(theActivity.getStock());
                    break;
                case 2:
                    removeMessages(2);
                    if (theActivity == null) return;
                    if (theActivity.stockReviewPresenter == null) return;
                    theActivity.stockReviewPresenter.refreshStock(theActivity.getStock());
                    // Reposting after each refresh keeps message 2 repeating every 10 seconds; the
                    // early returns above skip this line, so the cycle stops once the activity or
                    // presenter is gone.
                    sendEmptyMessageDelayed(2, 10000);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
