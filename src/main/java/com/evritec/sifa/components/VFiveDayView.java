/*
 * Draws a five-day intraday stock chart on top of GridChart: an upper area with a price line, a
 * gradient fill and a running-average line placed around the previous close, and a lower area of
 * volume bars. setTimesList takes exactly five dated sample lists and sorts the dates. It then
 * derives the shared scale state (prevClose, highest high, lowest low, largest volume) and posts a
 * redraw. onDraw turns that state into pixel spacing and price and volume factors, then draws
 * lines, scale titles and the details box in that order. drawLines writes each sample's running
 * average, which the details box reads afterwards. Touches go to a gesture detector whose double
 * tap hides the details box and notifies the registered listener.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evritec.sifa.R;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.utils.StockUtil;
import com.evritec.sifa.utils.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 纵向五日分时组件
 */
public class VFiveDayView extends GridChart {
	/**
	 * Each day gets getStockTimesCount() slots, so five days of slots are the divisor for
	 * dataSpacing in onDraw.
	 */
	private static final int DATA_MAX_COUNT=StockUtil.getStockTimesCount()*5;//横向最大数据点数
	protected Map<String, List<StockTimes>> timesList;
	protected List<String> dates;
	protected float dataSpacing;//横向数据点间隔像素值
	protected float uperHalfHigh;	//上半图数据 (高-昨收、收-低)差值的最大值
	protected float lowerHigh;		//下半图数据中的最大值(量)
	protected float uperRate;		//上半图系数，用以计算坐标
	protected float lowerRate;		//下半图系数，用以计算坐标
	protected boolean showDetails;	//是否显示数据详情
	protected float touchX;			//触摸点横坐标
	
	/**
	 * Set by setTimesList: prevClose comes from the first non-empty day, vol ends as the largest
	 * volume, and high and low as the extremes across all five days.
	 */
	protected float prevClose;
	protected long vol;
	protected float high;
	protected float low;
	
	/**
	 * line_color strokes the upper price line; gradient_color is the top colour of the fill under
	 * it.
	 */
	private String line_color="#3dbdf1";
	private String gradient_color="#33ffffff";
	private Paint uperLinePaint=new Paint();//上半图线画笔
	private Paint lowerPaint=new Paint();//下半图线画笔
	private Paint uperAvgPaint=new Paint();//上半图均线画笔
	private Paint titlePaint=new Paint();//刻度标题画笔
	/**
	 * Notified from the gesture detector's double tap; may stay null.
	 */
	protected IOnMoveListener mOnMoveListener;
	
	//手势处理对象
	protected GestureDetector mGestureDetector;
	
	/**
	 * Each constructor runs init before initGestureDetector, after the GridChart constructor has
	 * run.
	 */
	public VFiveDayView(Context context) {
		super(context);
		init();
		initGestureDetector(context);
	}
	
	public VFiveDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initGestureDetector(context);
	}
	
	public VFiveDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initGestureDetector(context);
	}
	
	protected void init(){
		super.setShowTopTitles(false);
		this.setIsShowMidDishPath(true);
		timesList=null;
		
		dataSpacing=0;
		uperHalfHigh=0;
		lowerHigh=0;
		uperRate=0;
		lowerRate=0;
		showDetails=false;
		touchX=0;
		prevClose=0;
		
		// Nine longitudes per chart; drawLongitudes draws only the even ones, which mark the day
		// boundaries.
		this.setUperLogitudeNum(9);
		this.setLowerLogitudeNum(9);
		
		uperLinePaint.setColor(Color.parseColor(line_color));
		uperLinePaint.setStrokeWidth(2);
		lowerPaint.setColor(Color.argb(0xff, 0x24, 0x6b, 0xb2));
		// dataSpacing was set to 0 just above, so the second branch is taken and the volume stroke
		// width is 1; onDraw later changes dataSpacing but not this stroke width.
		if(dataSpacing>2){
			lowerPaint.setStrokeWidth(dataSpacing-1);
		}else if(dataSpacing<1){
			lowerPaint.setStrokeWidth(1);
		}else{
			lowerPaint.setStrokeWidth(dataSpacing);
		}
		uperAvgPaint.setColor(getResources().getColor(R.color.uper_avg_color));
		uperAvgPaint.setStrokeWidth(2);
		
		titlePaint.setTextSize(this.axisTitleSize);
		titlePaint.setColor(DEFAULT_COLOR_GREEN);
	}
	
	protected void initGestureDetector(Context context) {
		mGestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				showDetails=false;
				if(mOnMoveListener!=null){
					mOnMoveListener.onDoubleClick();
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(timesList!=null && timesList.size()>0){
			// Divides the usable width by all five days' slots; e.g. a 1082 px view with mPLeft
			// 100 and mPRight 20 gives 960 px, and 960 over 1200 slots is 0.8 px per sample.
			dataSpacing=(getWidth()-mPLeft-mPRight-2)*10/10/(float)(DATA_MAX_COUNT);
			if(uperHalfHigh>0){
				// Half the upper height maps to uperHalfHigh: a 300 px chart and uperHalfHigh 0.5
				// give 300 px per unit of price. With a zero range the previous factor is kept.
				uperRate=mUperChartHeight/2/uperHalfHigh;
			}
			if(lowerHigh>0){
				lowerRate=mLowerChartHeight/lowerHigh;
			}
			// Order matters: drawLines stores each sample's running average, which drawDetails
			// then displays.
			drawLines(canvas);
			drawTitles(canvas);
			drawDetails(canvas);
		}
	}
	
	/**
	 * Draws only every second longitude in each chart. drawLines starts day i at i*2 spacings, so
	 * these lines fall on the day boundaries.
	 */
	@Override
	protected void drawLongitudes(Canvas canvas, int viewHeight) {
		
		Paint paint=new Paint();
		paint.setColor(getLongiLatitudeColor());
		paint.setStrokeWidth(1);
		for(int i=1;i<=getUperLogitudeNum();i++){
			if(i%2==0){
				canvas.drawLine(this.uperChartLeft+i*getUperLongitudeSpacing(), this.uperChartTop, this.uperChartLeft+i*getUperLongitudeSpacing(), uperChartBottom, paint);
			}
		}
		for(int i=1;i<=getLowerLogitudeNum();i++){
			if(i%2==0){
				canvas.drawLine(this.lowChartLeft+i*getLowerLongitudeSpacing(), this.lowerChartTop, this.lowChartLeft+i*getLowerLongitudeSpacing(), lowerChartBottom, paint);
			}
		}
	}


	
	/**
	 * While showDetails is set, draws a crosshair, a price tag on the left margin and a six-row
	 * info box for the sample under touchX.
	 */
	private void drawDetails(Canvas canvas) {
		
		if(showDetails){
			int index=0;
			float width = getWidth();
			float left = 0;
			float right = 0;
			float top = 0;
			float bottom = 0;
			// A touch outside the upper chart's horizontal span draws nothing.
			if(touchX<uperChartLeft || touchX>uperChartRight){
				return;
			}
			top = uperChartTop ;
			bottom = uperChartTop + axisTitleSize * 6.5F;
			// The box goes on the side away from the finger: a touch in the left half puts the 295
			// px box at the right edge, and the reverse.
			if(touchX<width/2){
				right=width-mPRight-5;
				left=width-mPRight-300;
			}else{
				left = mPLeft+5;
				right = mPLeft+300;
			}
			
			// Index into all days' samples concatenated in sorted date order; e.g. touchX 500,
			// mPLeft 100 and dataSpacing 0.8 give (500-2-100)/0.8 = 497.5, truncated to 497.
			index=(int) ((touchX-2-mPLeft)/dataSpacing);
	    	List<StockTimes> stockTimeses= new ArrayList<>();
			if(dates==null){
				return;
			}
			if(dates.size()==0){
				return;
			}
			if(timesList == null){
				return;
			}
			if(timesList.size()==0){
				return;
			}
	    	for(String date : dates){
				List<StockTimes> dayTimes=timesList.get(date);
				if(dayTimes!=null){
					stockTimeses.addAll(dayTimes);
				}
	    	}
			// An index past the concatenated samples draws nothing.
			if(index<0||index>=stockTimeses.size()){
				return;
			}

			//绘制当前位置的变化率线

			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#99ffffff"));
			//竖线
			canvas.drawLine(touchX, uperChartTop, touchX, lowerChartBottom, paint);
			//变化率线
			float currentPricRate = uperChartBottom - 3 * getUperLatitudeSpacing() - (stockTimeses.get(index).getPrice() - prevClose) * uperRate;
			canvas.drawLine(mPLeft, currentPricRate, width - mPRight, currentPricRate, paint);

			//变化率价格盒子
			Paint boxPaint = new Paint();
			boxPaint.setColor(Color.parseColor("#3dbdf1"));
			boxPaint.setTextSize(this.axisTitleSize + 4);

			// Fixed 60 px tall tag from x=20 to the chart's left edge, centred on the price line;
			// the text is centred in that span and shifted 10 px right.
			canvas.drawRect(20, currentPricRate - 30, uperChartLeft, currentPricRate + 30, boxPaint);//盒子大小写死
			boxPaint.setColor(Color.parseColor("#17324d"));
			String priceText=priceDecimalFormat.format(stockTimeses.get(index).getPrice());
			float boxTextWidth = boxPaint.measureText(priceText);
			canvas.drawText(priceText, uperChartLeft / 2 - boxTextWidth / 2 + 10, currentPricRate + axisTitleSize / 2, boxPaint);


			//信息四边形
			paint.setColor(getDetailsBgColor());
			canvas.drawRect(left, top, right, bottom, paint);

			Paint textPaint = new Paint();
			textPaint.setTextSize(this.axisTitleSize);
			textPaint.setColor(getDetailsTextColor());
			textPaint.setFakeBoldText(true);
			
			StockTimes stockTimes=stockTimeses.get(index);	
			/**日期 时间 价格 均价 涨跌幅 成交量*/
			textPaint.setColor(getDetailsTextColor());
			// Rows sit at top + k*axisTitleSize + 5 for k = 1..6, inside a box 6.5 title sizes
			// tall; labels are left-aligned and values right-aligned 5 px from the edge. Any
			// exception in a row shows "- -" instead.
			canvas.drawText("日期: ", left + 5, top + axisTitleSize + 5, textPaint);
			try {
				String date = stockTimes.getDate();
				float dateContentLength = textPaint.measureText(date);
				canvas.drawText(date, right - dateContentLength - 5, top + axisTitleSize + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float dateContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - dateContentLength - 5, top + axisTitleSize + 5, textPaint);
			}
			
			
			textPaint.setColor(getDetailsTextColor());
			canvas.drawText("时间: ", left + 5, top + axisTitleSize * 2 + 5, textPaint);
			try {
				// Joins date and time, parses them with the shared format and reformats as
				// hours:minutes; a parse failure falls into the "- -" branch.
				Date timeDate = StockUtil.getDateTimeFormat().parse(stockTimes.getDate()+stockTimes.getTime());
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
				String timeStr = timeFormat.format(timeDate);
				float timeContentLength = textPaint.measureText(timeStr);
				canvas.drawText(timeStr, right - timeContentLength - 5, top + axisTitleSize * 2 + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float timeContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - timeContentLength - 5, top + axisTitleSize * 2 + 5, textPaint);
			}
			
			
			textPaint.setColor(getDetailsTextColor());
			canvas.drawText("价格:", left + 5, top + axisTitleSize * 3 + 5, textPaint);
			try {
				double price=stockTimes.getPrice();
				// Red at or above the sample's previous close, green below it.
				if(price>=stockTimes.getPrevClose()){
					textPaint.setColor(DEFAULT_COLOR_RED);
				}else{
					textPaint.setColor(DEFAULT_COLOR_GREEN);
				}
				String priceStr = priceDecimalFormat.format(stockTimes.getPrice());
				float priceContentLength = textPaint.measureText(priceStr);
				canvas.drawText(priceStr, right - priceContentLength - 5, top + axisTitleSize * 3 + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float priceContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - priceContentLength - 5, top + axisTitleSize * 3 + 5, textPaint);
			}
			
			
			textPaint.setColor(getDetailsTextColor());
			canvas.drawText("均价:", left + 5, top + axisTitleSize * 4 + 5, textPaint);
			try {
				// This is the average drawLines stored on the sample during this frame.
				double average=stockTimes.getAverage();
				if(average>=stockTimes.getPrevClose()){
					textPaint.setColor(DEFAULT_COLOR_RED);
				}else{
					textPaint.setColor(DEFAULT_COLOR_GREEN);
				}
				String priceStr = priceDecimalFormat.format(stockTimes.getAverage());
				float priceContentLength = textPaint.measureText(priceStr);
				canvas.drawText(priceStr, right - priceContentLength - 5, top + axisTitleSize * 4 + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float priceContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - priceContentLength - 5, top + axisTitleSize * 4 + 5, textPaint);
			}
			
			
			textPaint.setColor(getDetailsTextColor());
			canvas.drawText("涨跌:", left + 5, top + axisTitleSize * 5 + 5, textPaint);
			try {
				double price=stockTimes.getPrice();
				// Fractional change from the previous close; e.g. 10.25 against 10 is 0.025, shown
				// by "#.##%" as "2.5%".
				double range=(price-stockTimes.getPrevClose()) / stockTimes.getPrevClose();
				if(range>=0){
					textPaint.setColor(DEFAULT_COLOR_RED);
				}else{
					textPaint.setColor(DEFAULT_COLOR_GREEN);
				}
				String rangeStr = new DecimalFormat("#.##%").format(range);
				float rangeContentLength = textPaint.measureText(rangeStr);
				canvas.drawText(rangeStr, right - rangeContentLength - 5, top + axisTitleSize * 5 + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float rangeContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - rangeContentLength - 5, top + axisTitleSize * 5 + 5, textPaint);
			}
			
			
			textPaint.setColor(getDetailsTextColor());
			canvas.drawText("成交量:", left + 5, top + axisTitleSize * 6 + 5, textPaint);
			try {
				// Volume is shortened by StringUtil.shortNumberFormat before being right-aligned.
				String volStr = StringUtil.shortNumberFormat(stockTimes.getVol());
				float volContentLength = textPaint.measureText(volStr);
				canvas.drawText(volStr, right - volContentLength - 5, top + axisTitleSize * 6 + 5, textPaint);
			} catch (Exception e) {
				textPaint.setColor(getDetailsTextColor());
				String defaultText="- -";
				float volContentLength = textPaint.measureText(defaultText);
				canvas.drawText(defaultText, right - volContentLength - 5, top + axisTitleSize * 6 + 5, textPaint);
			}
		
		} 
	}
	
	/**
	 * Labels the upper chart's edges with prevClose ± uperHalfHigh and the matching fraction; e.g.
	 * prevClose 10 and uperHalfHigh 0.5 give 9.5 (green, bottom) and 10.5 (red, top), with -0.05
	 * and 0.05 passed to rangeDecimalFormat.
	 */
	protected void drawTitles(Canvas canvas) {
		/**上半图刻度*/
		titlePaint.setColor(DEFAULT_COLOR_GREEN);
		String priceStr=priceDecimalFormat.format(prevClose-uperHalfHigh);
		canvas.drawText(priceStr, uperChartLeft+5, uperChartBottom-5, titlePaint);
		String rangeStr=rangeDecimalFormat.format(-uperHalfHigh/prevClose);
		float rangeContentLength=titlePaint.measureText(rangeStr);
		canvas.drawText(rangeStr, uperChartRight-5-rangeContentLength, uperChartBottom-5, titlePaint);
		
		titlePaint.setColor(DEFAULT_COLOR_RED);
		priceStr=priceDecimalFormat.format(prevClose+uperHalfHigh);
		canvas.drawText(priceStr, uperChartLeft+5, uperChartTop+this.axisTitleSize, titlePaint);
		
		rangeStr=rangeDecimalFormat.format(uperHalfHigh/prevClose);
		rangeContentLength=titlePaint.measureText(rangeStr);
		canvas.drawText(rangeStr, uperChartRight-5-rangeContentLength, uperChartTop+this.axisTitleSize, titlePaint);
		
		titlePaint.setColor(Color.WHITE);
		// The edge labels above are drawn even when there are no dates.
		if(dates==null||dates.size()<=0){
			return;
		}
		for(int i=0;i<dates.size();i++){
			float demLength=titlePaint.measureText(dates.get(i));
			// (2i+1) spacings is the middle of day i's two-spacing column, and the label is
			// centred there below the upper chart.
			canvas.drawText(dates.get(i),mPLeft+(2*i+1)*getUperLongitudeSpacing()-demLength/2, uperChartBottom+this.axisTitleSize+5+uperBorderSpace, titlePaint);
		}
	}

	
	/**
	 * Draws each day in sorted date order inside its own two-spacing column: price line, filled
	 * area and volume bars first, then the running-average line.
	 */
	private void drawLines(Canvas canvas) {
		Paint uperPaint=new Paint();
		// Vertical gradient from fully transparent (colour 0) at the chart bottom to
		// gradient_color at y 0, clamped beyond.
		Shader mShader = new LinearGradient(0, uperChartBottom, 0, 0,  
    	        0, Color.parseColor(gradient_color), Shader.TileMode.CLAMP);
		uperPaint.setStrokeWidth(1);
		uperPaint.setShader(mShader);
		//画图
		for(int i=0;i<dates.size();i++){
			if(timesList.get(dates.get(i))==null){
				continue;
			}
			if(timesList.get(dates.get(i)).size()<=0){
				continue;
			}
			StockTimes stockTimesF=timesList.get(dates.get(i)).get(0);
			// Shifts the day's first sample by the slot offset from StockUtil.getMinuteDiff, so a
			// day whose data starts late begins further right.
			int startIndex=StockUtil.getMinuteDiff(stockTimesF.getDate(),stockTimesF.getTime());
			// x = chart left + one spacing + slot index * dataSpacing + day offset of i*2
			// longitude spacings; the loop below uses the same formula with j+startIndex.
			float lastX=uperChartLeft+dataSpacing+dataSpacing*startIndex+i*2*getUperLongitudeSpacing();
			float lastUperWhiteY=uperChartBottom-3*getUperLatitudeSpacing()-(stockTimesF.getPrice()-prevClose)*uperRate;
		
			Path path=new Path();
			// Starting and ending the path on the chart bottom makes the closed shape the area
			// under the price line.
			path.moveTo(lastX, uperChartBottom);

			/**绘制量*/
			canvas.drawLine(lastX, lowerChartBottom, lastX, lowerChartBottom-stockTimesF.getVol()*lowerRate, lowerPaint);
			
			/**绘制上半图白线*/
			for(int j=1;j<timesList.get(dates.get(i)).size();j++){
				StockTimes stockTimes=timesList.get(dates.get(i)).get(j);
				float uperWhiteY=uperChartBottom-3*getUperLatitudeSpacing()-(stockTimes.getPrice()-prevClose)*uperRate;
				// Only the bottom edge is clamped; points above the top are not.
				if(lastUperWhiteY>uperChartBottom){
					lastUperWhiteY=uperChartBottom;
				}
				if(uperWhiteY>uperChartBottom){
					uperWhiteY=uperChartBottom;
				}
				float startX=uperChartLeft+dataSpacing+dataSpacing*(j+startIndex)+i*2*getUperLongitudeSpacing();
				float endX=lastX;
				canvas.drawLine(endX, lastUperWhiteY, startX, uperWhiteY, uperLinePaint);
				
	
				path.lineTo(endX, lastUperWhiteY);
				path.lineTo(startX, uperWhiteY);
				// The path is closed and filled only at the last sample, so a day with a single
				// sample gets no fill and no price line, just one volume bar.
				if(j==timesList.get(dates.get(i)).size()-1){
					path.lineTo(startX, uperChartBottom);
					path.close();
					canvas.drawPath(path, uperPaint);
				}

				lastX=startX;
				lastUperWhiteY=uperWhiteY;
				
				/**绘制量*/
				canvas.drawLine(startX, lowerChartBottom, startX, lowerChartBottom-stockTimes.getVol()*lowerRate, lowerPaint);
			}
			
			/**绘制上半图均线*/
			lastX=uperChartLeft+dataSpacing+dataSpacing*startIndex+i*2*getUperLongitudeSpacing();
			// The average is the plain mean of prices so far, not weighted by volume; e.g. prices
			// 10, 10.2, 10.4 give 10, 10.1, 10.2.
			float sum=stockTimesF.getPrice();
			float average=stockTimesF.getPrice();
			float lastUperYellowY=uperChartBottom-3*getUperLatitudeSpacing()-(average-prevClose)*uperRate;
			for(int j=1;j<timesList.get(dates.get(i)).size();j++){
				StockTimes stockTimes=timesList.get(dates.get(i)).get(j);
				sum+=stockTimes.getPrice();
				average=sum/(j+1);
				// Stored for drawDetails; the first sample's average is not written by this loop.
				stockTimes.setAverage(average);
				float uperYellowY=uperChartBottom-3*getUperLatitudeSpacing()-(average-prevClose)*uperRate;
				
				if(lastUperYellowY>uperChartBottom){
					lastUperYellowY=uperChartBottom;
				}
				if(uperYellowY>uperChartBottom){
					uperYellowY=uperChartBottom;
				}
				float startX=uperChartLeft+dataSpacing+dataSpacing*(j+startIndex)+i*2*getUperLongitudeSpacing();
				float endX=lastX;
				
				
				canvas.drawLine(endX, lastUperYellowY, startX, uperYellowY, uperAvgPaint);
				
				lastX=startX;
				lastUperYellowY=uperYellowY;
			}
			
		}
	}
	/**
	 * 注册时间集
	 * @param list 按日期分组的分时数据集，须包含5个日期
	 */
	public void setTimesList(Map<String, List<StockTimes>> list) {
		// Anything but exactly five dates is ignored and the previously set data stays in place.
		if(list==null||list.size()!=5){
			return;
		}
		timesList=list;
		
		this.dates=new ArrayList<String>();
		for(String date:list.keySet()){
			this.dates.add(date);
		}
		// Dates are sorted as strings; this order sets both the column of each day and the
		// flattened order used by drawDetails.
		Collections.sort(this.dates);
		
		
		/**找到第一个不为空的集合 用来初始化本周期最高价最低价*/
		for(int i=0;i<5;i++){
			// Seeds the extremes from a real sample so the comparisons below do not start from
			// stale or zero values; if all five days are empty, the previous values remain.
			String date=this.dates.get(i);
			if(list.get(date)!=null&&list.get(date).size()>0){
				prevClose=list.get(date).get(0).getPrevClose();
				vol=list.get(date).get(0).getVol();
				low=list.get(date).get(0).getLow();
				high=list.get(date).get(0).getHigh();
				break;
			}
		}
		
		/**初始化本周期最高价最低价*/
		for(String date:list.keySet()){
			List<StockTimes> timesList=list.get(date);
			if(timesList!=null && timesList.size()>0){
				for(StockTimes tmp:list.get(date)){
					high=high>tmp.getHigh()?high:tmp.getHigh();
					low=low<tmp.getLow()?low:tmp.getLow();
					vol=vol>tmp.getVol()?vol:tmp.getVol();
				}
			}
		}
		
		lowerHigh=vol;
		
		// uperHalfHigh is recomputed from this data on each call. It is the largest distance
		// from prevClose to the low or the high.
		uperHalfHigh=Math.abs(low-prevClose);
		// E.g. prevClose 10, low 9.6 and high 10.3 give distances 0.4 and 0.3, so uperHalfHigh is
		// 0.4 and the upper chart spans 9.6 to 10.4.
		uperHalfHigh=uperHalfHigh>Math.abs(high-prevClose)?uperHalfHigh:Math.abs(high-prevClose);

		
		// postInvalidate schedules onDraw and can be called from a thread other than the UI
		// thread.
		this.postInvalidate();
	}
	
	/**
	 * 拖动图表事件监听接口
	 */
	public interface IOnMoveListener{
		
		/**
		 * 双击事件
		 */
		void onDoubleClick();
	}
	
	/**
	 * 拖动图表事件监听观察器
	 */
	public void setOnMoveListener(IOnMoveListener listener) {
		this.mOnMoveListener=listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event goes to the gesture detector, and its result tells the framework
		// whether the event was handled.
		return mGestureDetector.onTouchEvent(event);
	}
}
