package com.evritec.sifa.components.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel picker. It shows {@link #setVisibleItems(int) visible items} rows from a
 * {@link WheelViewAdapter} with the current item in the middle; dragging and flinging scroll it
 * and it always comes to rest on an item. Changing listeners get (wheel, old, new) whenever the
 * current item changes, scrolling listeners the start and the end of a scroll, clicking listeners
 * a tap on a row.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 250;
    private static final int SHADOW_COLOR_TOP = 0xCCFFFFFF;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /** Offset of the rows from their resting place, in pixels; positive = moved down. */
    private int scrollingOffset;
    private int itemHeight;
    private boolean isScrollingPerformed;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    private boolean justifying;
    private boolean isTouching;

    /** Parent given to the adapter when it builds item views; never attached. */
    private LinearLayout itemsParent;
    private final List<View> itemCache = new ArrayList<View>();
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context, new DecelerateInterpolator());
        linePaint.setColor(0xFFD0D0D0);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                justifying = false;
                int max = 0x7FFFFFFF;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = getItemHeight();
                if (h > 0) {
                    int distance = (int) e.getY() - getHeight() / 2;
                    int items = Math.round((float) (distance - scrollingOffset) / h);
                    int index = currentItem + items;
                    if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Number of rows shown; odd numbers keep the current item in the middle.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current (clamped to the adapter's range) and tells the changing
     * listeners when it differs from the previous one.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private void invalidateWheel() {
        itemCache.clear();
        itemHeight = 0;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Height of one row: the measured height of the first item, else an equal share of the view.
     */
    int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View item = viewAdapter.getItem(0, null, itemsParent);
            if (item != null) {
                int widthSpec = getWidth() > 0
                        ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
        }
        if (itemHeight <= 0 && getHeight() > 0 && visibleItems > 0) {
            itemHeight = getHeight() / visibleItems;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : widthSize;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            itemHeight = 0;
            int h = getItemHeight();
            height = Math.max(h * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
        itemCache.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        int width = getWidth();
        int centreTop = (getHeight() - h) / 2;
        int half = visibleItems / 2 + 1;
        int cacheIndex = 0;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            View convert = cacheIndex < itemCache.size() ? itemCache.get(cacheIndex) : null;
            View item;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                item = viewAdapter.getItem(index, convert, itemsParent);
            } else {
                item = viewAdapter.getEmptyItem(null, itemsParent);
            }
            if (item == null) {
                cacheIndex++;
                continue;
            }
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                if (cacheIndex < itemCache.size()) {
                    itemCache.set(cacheIndex, item);
                } else {
                    while (itemCache.size() < cacheIndex) {
                        itemCache.add(null);
                    }
                    itemCache.add(item);
                }
            }
            cacheIndex++;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, h);
            int top = centreTop + i * h + scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            item.draw(canvas);
            canvas.restore();
        }
        // Frame of the selected row and shades over the rows above and below it.
        canvas.drawLine(0, centreTop, width, centreTop, linePaint);
        canvas.drawLine(0, centreTop + h, width, centreTop + h, linePaint);
        Paint shade = new Paint();
        shade.setShader(new LinearGradient(0, 0, 0, centreTop, SHADOW_COLOR_TOP, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, centreTop, shade);
        shade.setShader(new LinearGradient(0, getHeight(), 0, centreTop + h, SHADOW_COLOR_TOP, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, centreTop + h, width, getHeight(), shade);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels. Every half row passed makes the neighbouring item current;
     * the wheel does not move past its first or last item by more than half a row.
     */
    void doScroll(int delta) {
        int h = getItemHeight();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (h <= 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        int newItem = currentItem;
        while (scrollingOffset > h / 2 && newItem > 0) {
            newItem--;
            scrollingOffset -= h;
        }
        while (scrollingOffset < -h / 2 && newItem < count - 1) {
            newItem++;
            scrollingOffset += h;
        }
        if (newItem == 0 && scrollingOffset > h / 2) {
            scrollingOffset = h / 2;
        }
        if (newItem == count - 1 && scrollingOffset < -h / 2) {
            scrollingOffset = -h / 2;
        }
        changeCurrentItem(newItem);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling that reached an end stops early.
            int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
            int h = getItemHeight();
            boolean atEnd = (currentItem == 0 && scrollingOffset >= h / 2)
                    || (currentItem == count - 1 && scrollingOffset <= -h / 2);
            if (!justifying && atEnd) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (isScrollingPerformed && scroller.isFinished() && !isTouching) {
            if (justifying || scrollingOffset == 0) {
                justifying = false;
                scrollingOffset = 0;
                finishScrolling();
                invalidate();
            } else {
                justify();
            }
        }
    }

    /**
     * Scrolls the rows back onto the nearest item.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            if (isScrollingPerformed) {
                finishScrolling();
            }
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
        if (!isScrollingPerformed) {
            startScrolling();
        }
        postInvalidateOnAnimation();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        justifying = false;
    }
}
