package com.evritec.sifa.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritec.sifa.utils.RecordUpdateDateUtils;

/**
 * 下拉刷新容器: a vertical LinearLayout that wraps a list. When the list is at its top and is
 * pulled down, a header appears above it; released far enough, the header stays and
 * {@link PullToRefreshListener#onRefresh()} is called on the main thread; {@link #finishRefreshing()}
 * hides the header again. The last refresh time is kept per list id.
 */
public class RefreshableView extends LinearLayout {

    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;

    /** Pull distance is divided by this, so the header follows the finger at half speed. */
    private static final float PULL_RESISTANCE = 2f;
    private static final int SCROLL_SPEED = -20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PullToRefreshListener mListener;
    private String mId = "default";
    private LinearLayout header;
    private ProgressBar progressBar;
    private TextView description;
    private TextView updateAt;
    private MarginLayoutParams headerLayoutParams;
    private int hideHeaderHeight;
    private int currentStatus = STATUS_REFRESH_FINISHED;
    private int lastStatus = -1;
    private float yDown;
    private boolean beingDragged;
    private final int touchSlop;
    private int listViewId;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        createHeader(context);
    }

    private void createHeader(Context context) {
        int padding = dp(10);
        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        pbParams.rightMargin = padding;
        progressBar.setVisibility(View.INVISIBLE);
        header.addView(progressBar, pbParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        updateAt = new TextView(context);
        updateAt.setGravity(Gravity.CENTER);
        updateAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        texts.addView(description, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        texts.addView(updateAt, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(texts);

        // The header needs a known height before the first layout so it can start hidden.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        hideHeaderHeight = -header.getMeasuredHeight();
        headerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.topMargin = hideHeaderHeight;
        addView(header, 0, headerLayoutParams);
        updateHeaderView();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Registers the listener.
     *
     * @param listener called when a refresh starts
     * @param id       id of the wrapped list; also the key under which the last refresh time is kept
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = String.valueOf(id);
        listViewId = id;
        updateHeaderView();
    }

    /**
     * Ends the refresh: records the time and hides the header.
     */
    public void finishRefreshing() {
        if (currentStatus == STATUS_REFRESHING) {
            RecordUpdateDateUtils.getInstance(mId).recordUpdateDate(getContext());
        }
        currentStatus = STATUS_REFRESH_FINISHED;
        setHeaderTopMargin(hideHeaderHeight);
        updateHeaderView();
    }

    /**
     * The wrapped list: the child with the id given to setOnRefreshListener, else the first child
     * after the header.
     */
    private View getContentView() {
        if (listViewId != 0) {
            View v = findViewById(listViewId);
            if (v != null) {
                return v;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    /**
     * True when the wrapped content cannot scroll further up, so a pull down means refresh.
     */
    private boolean isContentAtTop() {
        View content = getContentView();
        if (content == null) {
            return true;
        }
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            if (list.getChildCount() == 0) {
                return true;
            }
            View first = list.getChildAt(0);
            return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
        }
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getRawY() - yDown;
                if (distance > touchSlop && isContentAtTop()) {
                    beingDragged = true;
                    yDown = event.getRawY();
                    return true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentStatus == STATUS_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                return isContentAtTop();
            case MotionEvent.ACTION_MOVE: {
                float distance = event.getRawY() - yDown;
                if (!beingDragged) {
                    if (distance <= touchSlop || !isContentAtTop()) {
                        return false;
                    }
                    beingDragged = true;
                    yDown = event.getRawY();
                    distance = 0;
                }
                int topMargin = computeHeaderMargin(distance);
                currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                setHeaderTopMargin(topMargin);
                updateHeaderView();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (currentStatus == STATUS_RELEASE_TO_REFRESH
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        hideHeader();
                    }
                    return true;
                }
                return false;
            default:
                return beingDragged;
        }
    }

    /**
     * Top margin of the header for a pull of the given distance: hidden at 0, fully shown once the
     * finger has moved PULL_RESISTANCE times the header height.
     */
    int computeHeaderMargin(float pullDistance) {
        if (pullDistance < 0) {
            pullDistance = 0;
        }
        return (int) (pullDistance / PULL_RESISTANCE) + hideHeaderHeight;
    }

    private void startRefreshing() {
        currentStatus = STATUS_REFRESHING;
        updateHeaderView();
        animateHeaderTo(0, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    private void hideHeader() {
        currentStatus = STATUS_REFRESH_FINISHED;
        updateHeaderView();
        animateHeaderTo(hideHeaderHeight, null);
    }

    /**
     * Moves the header back in steps on the main thread, then runs onEnd there.
     */
    private void animateHeaderTo(final int target, final Runnable onEnd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int margin = headerLayoutParams.topMargin;
                if (margin > target) {
                    margin = Math.max(target, margin + SCROLL_SPEED);
                    setHeaderTopMargin(margin);
                    if (margin > target) {
                        mainHandler.postDelayed(this, 10);
                        return;
                    }
                } else {
                    setHeaderTopMargin(target);
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    private void setHeaderTopMargin(int margin) {
        headerLayoutParams.topMargin = margin;
        header.setLayoutParams(headerLayoutParams);
    }

    private void updateHeaderView() {
        if (lastStatus == currentStatus && currentStatus != STATUS_REFRESH_FINISHED) {
            return;
        }
        switch (currentStatus) {
            case STATUS_PULL_TO_REFRESH:
                description.setText("下拉刷新");
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATUS_RELEASE_TO_REFRESH:
                description.setText("释放立即刷新");
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATUS_REFRESHING:
                description.setText("正在刷新…");
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                description.setText("下拉刷新");
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
        try {
            updateAt.setText(RecordUpdateDateUtils.getInstance(mId).getUpdatedDate(getContext()));
        } catch (RuntimeException e) {
            updateAt.setText("");
        }
        lastStatus = currentStatus;
    }

    /**
     * 下拉刷新的监听器
     */
    public interface PullToRefreshListener {
        void onRefresh();
    }
}
