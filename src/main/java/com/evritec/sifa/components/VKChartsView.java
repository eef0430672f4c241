/*
 * Draws a candlestick price chart with volume bars and four moving-average lines on a Canvas, plus
 * an optional crosshair and details box for one selected bar. setOHLCData stores the bar list and
 * builds the average lines from each bar's stored averages. It then calls setCurrentData, which
 * clamps the visible window and computes the price and volume ranges that onDraw scales with.
 * onDraw draws candles and averages first, then axis titles, then the details box, because the
 * later steps reuse the widths and scales the first step computes. Touches go only to a
 * GestureDetector, which reports double taps to the registered listener.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evritec.sifa.beans.MALineEntity;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VKChartsView extends GridChart {

	
	/**
	 * Full bar list; the visible window runs from mDataStartIndext for mShowDataNum bars, and
	 * every MA line list is indexed in step with it.
	 */
	protected List<StockK> mOHLCData;

	/**
	 * Horizontal position of the selected point; drawCandleDetails maps it back to a bar index and
	 * ignores it outside the upper chart's left and right bounds.
	 */
	protected float mStartX;
	protected float mStartY;
	private Paint redPaint = new Paint();
	private Paint greenPaint = new Paint();
	private Paint lowRedPaint = new Paint();
	private Paint lowGreenPaint = new Paint();
	private Paint titlePaint =new Paint();
	/**
	 * Padded visible price range from setCurrentData, -1 until data arrives; together with rate it
	 * maps a price to a y coordinate.
	 */
	protected float mMaxPrice;
	/**
	 * Largest volume in the visible window, found by setCurrentData; onDraw turns it into
	 * lowerRate, the pixels per volume unit, which stays 0 while lowerHigh is 0, so volume bars
	 * then have no height.
	 */
	protected float lowerHigh;
	protected float lowerRate;
	protected float mMinPrice;
	protected int mShowDataNum; // 显示数据的数量
	protected int mDataStartIndext; // 显示数据的起始位

	/**
	 * Pixel width of one visible bar slot, recomputed at the start of every drawUpperRegion call.
	 */
	private double mCandleWidth; 
	/**
	 * Pixels per price unit for the upper chart, recomputed with mCandleWidth on each draw.
	 */
	protected double rate;

	/**
	 * Built by initMALineData in the order MA5, MA10, MA20, MA60; a value of 0 means no average
	 * for that bar.
	 */
	protected List<MALineEntity> MALineData;

	protected GestureDetector mGestureDetector;
	protected IOnMoveListener mOnMoveListener;

	/**
	 * When true, onDraw adds the crosshair and details box for the bar under mStartX.
	 */
	protected boolean showDetails;

	public VKChartsView(Context context) {
		super(context);
		init();
		initGestureDetector(context);
	}

	public VKChartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initGestureDetector(context);
	}

	public VKChartsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initGestureDetector(context);
	}

	/**
	 * Sets defaults before any data: 50 visible bars starting at index 0, no details, and -1
	 * prices until setCurrentData runs.
	 */
	protected void init() {
		super.setShowTopTitles(false);
		setIsShowMidDishPath(false);
		mShowDataNum = 50;
		mDataStartIndext = 0;
		showDetails = false;
		mMaxPrice = -1;
		mMinPrice = -1;
		mOHLCData = new ArrayList<StockK>();
		lowerHigh = 0;
		lowerRate = 0;
		
		redPaint.setColor(DEFAULT_COLOR_RED);
		redPaint.setStrokeWidth(2);
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setAntiAlias(true);
		
		greenPaint.setColor(DEFAULT_COLOR_GREEN);
		greenPaint.setStrokeWidth(0);
		greenPaint.setStyle(Paint.Style.FILL);
		greenPaint.setAntiAlias(true);
		
		lowRedPaint.setColor(DEFAULT_COLOR_RED);
		lowRedPaint.setStrokeWidth(0);
		lowRedPaint.setStyle(Paint.Style.FILL);
		lowRedPaint.setAntiAlias(true);
		
		lowGreenPaint.setColor(DEFAULT_COLOR_GREEN);
		lowGreenPaint.setStyle(Paint.Style.FILL);
		lowGreenPaint.setStrokeWidth(0);
		lowGreenPaint.setAntiAlias(true);
		
		
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(axisTitleSize);
		
	}

	/**
	 * onDown returns true so the view keeps receiving the gesture's later events; without it,
	 * onTouchEvent would return false on the down event and double taps would never be detected.
	 */
	protected void initGestureDetector(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mOnMoveListener.onDoubleClick();
				return true;
			}
		});
	}

	/**
	 * Draws nothing but the base grid until bars exist. lowerRate must be set before
	 * drawUpperRegion, which draws the volume bars, and drawUpperRegion must run before
	 * drawCandleDetails, which reuses its mCandleWidth and rate.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((mOHLCData != null && mOHLCData.size() > 0)) {
			
				if(lowerHigh>0){
					lowerRate=(float) (mLowerChartHeight/lowerHigh);
				}
			drawUpperRegion(canvas);
			drawLowerRegion(canvas);
		
			drawTitles(canvas);
			drawCandleDetails(canvas);
			drawRegions(canvas, getHeight(), getWidth());
		}
	}

	private void drawCandleDetails(Canvas canvas) {

		if (showDetails) {
			float width = getWidth();

			if (mStartX < uperChartLeft || mStartX > uperChartRight) {
				return;
			}
			float top = uperChartTop;
			// The box is seven and a half title rows tall, enough for the seven labelled rows
			// drawn below.
			float bottom = uperChartTop + axisTitleSize * 7 + axisTitleSize / 2;
			float right, left;
			// Details box goes on the side opposite the touch point
			if (mStartX < width / 2) {
				// The box is 295 px wide either way, 5 px in from the chosen edge.
				right = width - mPRight - 5;
				left = width - mPRight - 300;
			} else {
				left = mPLeft + 5;
				right = mPLeft + 300;
			}

			// Inverts the candle x layout and truncates toward zero; for example mPLeft 40,
			// mCandleWidth 10, mStartX 97 and start index 100 give (97-2-40)/10 = 5.5, so bar 105.
			int selectIndext = (int) ((mStartX - 2 - mPLeft) / mCandleWidth + mDataStartIndext);

			if (selectIndext >= 0 && selectIndext < mOHLCData.size()) {

				
				Paint wichLinePaint = new Paint();
				wichLinePaint.setColor(Color.parseColor("#99ffffff"));
				canvas.drawLine(mStartX, uperChartTop, mStartX, lowerChartBottom,
						wichLinePaint);
				
				
				
				// Same price-to-y mapping as the candles: the highest price sits at uperChartTop
				// and y grows as price falls.
				float rowValue=(float) ((mMaxPrice-mOHLCData.get(selectIndext).getClose())*rate)+uperChartTop;
				canvas.drawLine(mPLeft,rowValue
						, width - mPRight, rowValue,
						wichLinePaint);

				Paint markPaint = new Paint();
				markPaint.setColor(Color.parseColor("#3dbdf1"));
				
				markPaint.setTextSize(axisTitleSize+4);
				
				// A 60 px tall tag centred on the close line, spanning from x 20 to the chart's
				// left edge, with the close price centred inside it.
				canvas.drawRect(20, rowValue - 30, uperChartLeft, rowValue + 30, markPaint);
				
				markPaint.setColor(Color.parseColor("#17324d"));
				String priceText=priceDecimalFormat.format(mOHLCData.get(selectIndext).getClose());
				float textWidth = markPaint.measureText(priceText);
				canvas.drawText(priceText, uperChartLeft/2 - textWidth/2+10,
						axisTitleSize / 2 + rowValue, markPaint);
				
				wichLinePaint.setColor(getDetailsBgColor());
				canvas.drawRect(left, top, right, bottom, wichLinePaint);

				Paint textPaint = new Paint();
				textPaint.setTextSize(axisTitleSize);
				textPaint.setColor(getDetailsTextColor());
				textPaint.setFakeBoldText(true);

				canvas.drawText("日期: ", left + 5, top + axisTitleSize + 5, textPaint);
				String text = mOHLCData.get(selectIndext).getDate();
				float textWidth1 = textPaint.measureText(text);
				canvas.drawText(mOHLCData.get(selectIndext).getDate(), right - textWidth1 - 5,
						top + axisTitleSize + 5, textPaint);

				textPaint.setColor(getDetailsTextColor());

				canvas.drawText("开盘:", left + 5, top + axisTitleSize * 2 + 5, textPaint);

				float open = mOHLCData.get(selectIndext).getOpen();
				text = priceDecimalFormat.format(open);
				textWidth1 = textPaint.measureText(text);

				float preClose = mOHLCData.get(selectIndext).getPrevClose();
				// Opening price is red when at or above the previous close, otherwise green.
				try {

					if (open >= preClose) {
						textPaint.setColor(DEFAULT_COLOR_RED);
					} else {
						textPaint.setColor(DEFAULT_COLOR_GREEN);
					}
				canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 2 + 5, textPaint);
				} catch (Exception e) {
				canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 2 + 5, textPaint);
				}
				textPaint.setColor(getDetailsTextColor());
				canvas.drawText("最高:", left + 5, top + axisTitleSize * 3 + 5, textPaint);
				float hight = mOHLCData.get(selectIndext).getHigh();
				text = priceDecimalFormat.format(hight);
				textWidth1 = textPaint.measureText(text);

				// The high is red only when strictly above the previous close, while low and close
				// below turn red when at or above it.
				if (preClose < hight) {
					textPaint.setColor(DEFAULT_COLOR_RED);
				} else {
					textPaint.setColor(DEFAULT_COLOR_GREEN);
				}

				canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 3 + 5, textPaint);

				textPaint.setColor(getDetailsTextColor());
				canvas.drawText("最低:", left + 5, top + axisTitleSize * 4 + 5, textPaint);
				float low = mOHLCData.get(selectIndext).getLow();
				text = priceDecimalFormat.format(low);
				textWidth1 = textPaint.measureText(text);

				try {
					if (preClose <= low) {
						textPaint.setColor(DEFAULT_COLOR_RED);
					} else {
						textPaint.setColor(DEFAULT_COLOR_GREEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 4 + 5, textPaint);

				textPaint.setColor(getDetailsTextColor());

				canvas.drawText("收盘:", left + 5, top + axisTitleSize * 5 + 5, textPaint);
				rowValue=mOHLCData.get(selectIndext).getClose();
				text = priceDecimalFormat.format(rowValue);
				textWidth1 = textPaint.measureText(text);
				
				try {
					if (preClose <= rowValue) {
						textPaint.setColor(DEFAULT_COLOR_RED);
					} else {
						textPaint.setColor(DEFAULT_COLOR_GREEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 5 + 5, textPaint);

				textPaint.setColor(getDetailsTextColor());

				canvas.drawText("涨跌幅:", left + 5, top + axisTitleSize * 6 + 5, textPaint);

				// Change ratio against the previous close; for example close 10.5 and previous
				// close 10 give 0.05, formatted by rangeDecimalFormat and shown red because it is
				// not negative. If formatting throws, "--" is drawn instead.
				float priceRate = (rowValue - preClose) / preClose;
				try {
					text = rangeDecimalFormat.format(priceRate);
					textWidth1 = textPaint.measureText(text);

						if (priceRate >= 0) {
							textPaint.setColor(DEFAULT_COLOR_RED);
						} else {
							textPaint.setColor(DEFAULT_COLOR_GREEN);
						}
						canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 6 + 5,
								
								textPaint);
					
					
				} catch (Exception e) {
					text = "--";
					textWidth1 = textPaint.measureText(text);
					canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 6 + 5,
							textPaint);
				}
				textPaint.setColor(getDetailsTextColor());
				canvas.drawText("成交量:", left + 5, top + axisTitleSize * 7 + 5, textPaint);
				try {
					// Volume is shortened by StringUtil.shortNumberFormat; any exception there
					// falls back to "--".
					text = StringUtil.shortNumberFormat(mOHLCData.get(selectIndext).getVol());
					textWidth1 = textPaint.measureText(text);
				
					canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 7 + 5,
							textPaint);
				} catch (Exception e) {
					text = "--";
					textWidth1 = textPaint.measureText(text);
					canvas.drawText(text, right - textWidth1 - 5, top + axisTitleSize * 7 + 5,
							textPaint);
				}
				
			
					
			}
		}
	}

	/**
	 * Writes the padded minimum and maximum prices inside the chart's bottom-left and top-left
	 * corners, then dates under the chart for the first, middle and last visible bars. The middle
	 * and last dates are drawn only when those indices exist; for example start 0, 50 bars and a
	 * list of 30 draw the middle date at index 25 but skip the last.
	 */
	protected void drawTitles(Canvas canvas) {
		canvas.drawText(priceDecimalFormat.format(mMinPrice), uperChartLeft + 5,
				uperChartBottom - 5, titlePaint);
		canvas.drawText(priceDecimalFormat.format(mMaxPrice), uperChartLeft + 5,
				uperChartTop + axisTitleSize, titlePaint);
		try {
			titlePaint.setColor(Color.WHITE);
			String text = mOHLCData.get(mDataStartIndext).getDate();
			canvas.drawText(text, uperChartLeft,
					uperChartBottom + axisTitleSize + 5+ uperBorderSpace, titlePaint);
			if (mDataStartIndext + mShowDataNum / 2 < mOHLCData.size()) {
				
				text = mOHLCData.get(mDataStartIndext + mShowDataNum / 2).getDate();
				float textWidth = titlePaint.measureText(text);
				canvas.drawText(text, getWidth() / 2.0F - textWidth/2,
						uperChartBottom + axisTitleSize + 5+ uperBorderSpace, titlePaint);
			}
			if (mDataStartIndext + mShowDataNum <= mOHLCData.size()) {
				text = mOHLCData.get(mDataStartIndext + mShowDataNum - 1).getDate();
				float textWidth = titlePaint.measureText(text);
				canvas.drawText(mOHLCData.get(mDataStartIndext + mShowDataNum - 1).getDate(),
						uperChartRight-textWidth, uperChartBottom + axisTitleSize + 5+ uperBorderSpace,
						titlePaint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void drawUpperRegion(Canvas canvas) {
		float allWidth = (getWidth() - mPLeft - mPRight);
		// The divide and multiply by 10 cancel, leaving the plot width split evenly; 500 px over
		// 50 bars gives 10 px per bar.
		mCandleWidth = allWidth / 10.0 * 10.0 / mShowDataNum;
		// Pixels per price unit; for example a chart height of 300 and a padded range of 12 give
		// 25.
		rate =  mUperChartHeight / (mMaxPrice - mMinPrice);
		
		for (int i = 0; i < mShowDataNum && i + mDataStartIndext < mOHLCData.size(); i++) {

			StockK ohlc = mOHLCData.get(i + mDataStartIndext);

			float open = (float) ((mMaxPrice - ohlc.getOpen()) * rate)
					+ uperChartTop;
			float close = (float) ((mMaxPrice - ohlc.getClose()) * rate)
					+ uperChartTop;
			float high = (float) ((mMaxPrice - ohlc.getHigh()) * rate)
					+ uperChartTop;
			float low = (float) ((mMaxPrice - ohlc.getLow()) * rate)
					+ uperChartTop;
			
			long vol=ohlc.getVol();
			// Keeps a 3 px gap on each side of the candle body inside its slot; x values are
			// relative and uperChartLeft is added at draw time.
			float left = (float) (mCandleWidth * i + 3);
			float right = (float) (mCandleWidth * (i + 1) - 3);
			float middle = (float) (mCandleWidth * i + mCandleWidth / 2);

			
			// A smaller y means a higher price, so this branch is a bar that closed below its open
			// and is drawn green, while rising bars take the red branch below.
			if (open < close) {
				
				
				canvas.drawRect(left + uperChartLeft
						, open, right + uperChartLeft, close,greenPaint);
				canvas.drawLine(middle + uperChartLeft , high, middle+ uperChartLeft,
						low, greenPaint);
				
				// Volume bar grows upward from lowerChartBottom by vol times lowerRate, in the
				// colour of its candle.
				canvas.drawRect(left + uperChartLeft
						, lowerChartBottom - vol * lowerRate, right + uperChartLeft, lowerChartBottom,lowGreenPaint);
			} else if (open == close) {
				
				
				// Open equals close, so the body collapses to a horizontal line in red.
				canvas.drawLine(left + uperChartLeft
						, open, right + uperChartLeft, open, redPaint);
				canvas.drawLine(  middle + uperChartLeft,
						high,  middle + uperChartLeft, low, redPaint);
				
				canvas.drawRect(left + uperChartLeft
						, lowerChartBottom - vol * lowerRate, right + uperChartLeft, lowerChartBottom,lowRedPaint);
			} else {
				
				canvas.drawRect(left + uperChartLeft
						, close, right + uperChartLeft, open,redPaint);
				canvas.drawLine(  middle + uperChartLeft,
						high,  middle + uperChartLeft, low, redPaint);
				
				canvas.drawRect(left + uperChartLeft
						, lowerChartBottom - vol * lowerRate, right + uperChartLeft, lowerChartBottom,lowRedPaint);
			}

		}
		// Draws each average as segments between bar centres, skipping segments where either end
		// is 0.
		for (int i = 0; i < MALineData.size(); i++) {

			MALineEntity maLine = MALineData.get(i);

			float startX = uperChartLeft;
			float startY = uperChartTop;
			Paint paint = new Paint();
			paint.setColor(maLine.getLineColor());
			paint.setAntiAlias(true);
			paint.setTextSize(axisTitleSize);

			// Zero values mean "no average yet"; segments touching them are skipped
			for (int j = 0; j < mShowDataNum
					&& j + mDataStartIndext < maLine.getLineData().size(); j++) {
				float data = maLine.getLineData().get(j + mDataStartIndext);
				if (j != 0
						&& data != 0
						&& maLine.getLineData().get(j + mDataStartIndext - 1) != 0) {

					canvas.drawLine(
							startX,
							startY,
							(float) (mCandleWidth * j + mCandleWidth * 0.5)
									+ uperChartLeft,
							(float) ((mMaxPrice - maLine.getLineData().get(
									j + mDataStartIndext))
									* rate + uperChartTop), paint);
				}
				// The start point moves on at every step, even when a segment is skipped, so the
				// next segment starts from this bar's centre.
				startX = (float) (mCandleWidth * j + mCandleWidth * 0.5)
						+ uperChartLeft;
				startY = (float) ((mMaxPrice - maLine.getLineData().get(
						j + mDataStartIndext))
						* rate + uperChartTop);
			}

		}
	}

	/**
	 * Volume bars are drawn inside drawUpperRegion; this method draws nothing.
	 */
	private void drawLowerRegion(Canvas canvas) {
		
	}

	/**
	 * Clamps the window, then scans visible bars and non-zero average values for the price and
	 * volume extremes. With fewer than 10 bars the count is still forced to 10 and the start goes
	 * to 0; for example 6 bars give 50, then 6, then 10. With 200 bars, start 180 and 50 shown,
	 * 230 >= 200 moves the start to 150.
	 */
	protected void setCurrentData() {

		if (mShowDataNum > mOHLCData.size()) {
			mShowDataNum = mOHLCData.size();
		}
		if (10 > mOHLCData.size()) {
			mShowDataNum = 10;
		}

		if (mShowDataNum > mOHLCData.size()) {
			mDataStartIndext = 0;

		} else if (mShowDataNum + mDataStartIndext >= mOHLCData.size()) {
			mDataStartIndext = mOHLCData.size() - mShowDataNum;
		}
		if (mDataStartIndext < 0) {
			mDataStartIndext = 0;
		}
		// Extremes are seeded from the first visible bar, and the loop then widens them with the
		// remaining visible bars.
		if (mOHLCData.size() > mDataStartIndext) {
			mMinPrice=(float) mOHLCData.get(mDataStartIndext).getLow();
			mMaxPrice=(float)mOHLCData.get(mDataStartIndext).getHigh();
			lowerHigh = mOHLCData.get(mDataStartIndext).getVol();
		
			for (int i = mDataStartIndext+ 1; i < mOHLCData.size()
					&& i < mShowDataNum + mDataStartIndext; i++) {
				StockK data = mOHLCData.get(i);

				mMinPrice = mMinPrice < data.getLow() ? mMinPrice : (float)data
						.getLow();

				mMaxPrice = mMaxPrice > data.getHigh() ? mMaxPrice
						: (float) data.getHigh();

				lowerHigh = lowerHigh > data.getVol() ? lowerHigh :  data
						.getVol();
			}
			for (MALineEntity maLineData : MALineData) {

				for (int i = mDataStartIndext; i < maLineData.getLineData()
						.size()
						&& i < mShowDataNum + mDataStartIndext; i++) {

					// Zero marks a missing average, so it is left out rather than pulling the
					// minimum down to 0.
					if (maLineData.getLineData().get(i) != 0) {

						mMinPrice = mMinPrice < maLineData.getLineData().get(i) ? mMinPrice
								: maLineData.getLineData().get(i);
						mMaxPrice = mMaxPrice > maLineData.getLineData().get(i) ? mMaxPrice
								: maLineData.getLineData().get(i);
					}
				}

			}

			// Pad the price range by a sixth on each side
			float avg = (float) ((mMaxPrice - mMinPrice) / 6);
			// For example a minimum of 10 and a maximum of 16 give a padding of 1, so the scale
			// runs from 9 to 17.
			mMaxPrice +=  avg;
			mMinPrice -=  avg;

		}
	

	}

	/**
	 * Shows one more bar, capped at the list size but never below 10; for example a list of 8
	 * turns 51 into 10. Only mShowDataNum changes here, so the start index and price range stay as
	 * setCurrentData last left them.
	 */
	protected void zoomIn() {
		mShowDataNum += 1;
		if (mShowDataNum > mOHLCData.size()) {
			mShowDataNum = 10 <= mOHLCData.size() ? mOHLCData.size() : 10;
		}
	}

	/**
	 * Shows one fewer bar, never fewer than 10; like zoomIn it leaves the ranges untouched.
	 */
	protected void zoomOut() {
		mShowDataNum -= 1;
		if (mShowDataNum < 10) {
			mShowDataNum = 10;
		}

	}

	public List<StockK> getOHLCData() {
		return mOHLCData;
	}

	/**
	 * Null or empty lists are ignored. On the first load the window starts at the last 50 bars,
	 * while later loads keep the current start index and leave setCurrentData to clamp it.
	 * postInvalidate requests the redraw.
	 */
	public void setOHLCData(List<StockK> OHLCData) {
		if (OHLCData != null && OHLCData.size() > 0) {
			if (mOHLCData == null || mOHLCData.size() == 0) {
				if (OHLCData.size() >= 50) {
					mDataStartIndext = OHLCData.size() - 50;
				} else {
					mDataStartIndext = 0;
				}
			}
			
			mOHLCData = OHLCData;
			initMALineData();
			setCurrentData();
			postInvalidate();
		}

	}

	protected static final int MA5_COLOR = Color.parseColor("#f35434");
	protected static final int MA10_COLOR = Color.parseColor("#cacc29");
	protected static final int MA20_COLOR = Color.parseColor("#a5ccfc");
	protected static final int MA60_COLOR = Color.parseColor("#f7f8ab");

	/**
	 * Rebuilds all four average lines from the current mOHLCData each time, replacing the previous
	 * list.
	 */
	private void initMALineData() {

		MALineEntity MA5 = new MALineEntity();
		MA5.setTitle("MA5");
		MA5.setLineColor(MA5_COLOR);
		MA5.setLineData(initMA5());

		MALineEntity MA10 = new MALineEntity();
		MA10.setTitle("MA10");
		MA10.setLineColor(MA10_COLOR);
		MA10.setLineData(initMA10());

		MALineEntity MA20 = new MALineEntity();
		MA20.setTitle("MA20");
		MA20.setLineColor(MA20_COLOR);
		MA20.setLineData(initMA20());

		MALineEntity MA60 = new MALineEntity();
		MA60.setTitle("MA60");
		MA60.setLineColor(MA60_COLOR);
		MA60.setLineData(initMA60());

		MALineData = new ArrayList<MALineEntity>();
		MALineData.add(MA5);
		MALineData.add(MA10);
		MALineData.add(MA20);
		MALineData.add(MA60);

	}

	/**
	 * Copies each bar's stored 5-bar average into a float list whose index matches the bar list;
	 * the next three methods do the same for 10, 20 and 60.
	 */
	private List<Float> initMA5() {
		List<Float> data = new ArrayList<Float>();

		for (int i = 0; i < mOHLCData.size(); i++) {
			data.add((float)mOHLCData.get(i).getMa5());
		}

		return data;
	}

	private List<Float> initMA10() {
		List<Float> data = new ArrayList<Float>();

		for (int i = 0; i < mOHLCData.size(); i++) {
			data.add((float)mOHLCData.get(i).getMa10());
		}

		return data;
	}

	private List<Float> initMA20() {
		List<Float> data = new ArrayList<Float>();

		for (int i = 0; i < mOHLCData.size(); i++) {
			data.add((float) mOHLCData.get(i).getMa20());
		}

		return data;
	}

	private List<Float> initMA60() {
		List<Float> data = new ArrayList<Float>();

		for (int i = 0; i < mOHLCData.size(); i++) {
			data.add((float) mOHLCData.get(i).getMa60());
		}

		return data;
	}

	public void setOnMoveListener(IOnMoveListener onMoveListener) {
		this.mOnMoveListener = onMoveListener;
	}

	/**
	 * Every touch event goes to the gesture detector, and its result decides whether the view
	 * consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Of these callbacks, this class only invokes onDoubleClick, from the gesture detector.
	 */
	public interface IOnMoveListener {
		void onRightMove();

		void onLeftMove();

		void onDoubleClick();
	}
	
}
