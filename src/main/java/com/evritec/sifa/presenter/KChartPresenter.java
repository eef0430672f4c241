/*
 * Fetches and shows history price points for the view's stock at one period (day, week or month),
 * fixed by the type given to the constructor. The load methods read the list the application holds
 * for that stock and period, show it at once when it is non-empty, and queue a protobuf request
 * for 150 points bounded by its first or last date. On an OK result code each request's listener
 * converts the price list with BeanUtil and passes it to the matching handle method, which stores
 * it in the application and refreshes the view from the stored list. handleStockK sends single
 * points through the same path. An OK response and a failed request both end with
 * registerKReceiver on the view, when the view reference still resolves.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ActionAPI;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ResultCode;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf.StockBaseInfo;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.GetStockHistoryTradeReq;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.GetStockHistoryTradeResp;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.QueryStockInfo;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.QueryType;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.fragments.VKChartsFragment.KChartType;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IKChartView;
import com.evritec.sifa.volley.StockProtoBufRequest;

import java.util.ArrayList;
import java.util.List;

public class KChartPresenter extends BasePresenter {
	
	/**
	 * Chooses the branch in every load, handle and request method; null or any value other than
	 * DAY, WEEK or MONTH makes all of them do nothing.
	 */
	private KChartType type;
	
    public KChartPresenter(IKChartView mKChartView, KChartType type) {
        super(mKChartView);
        this.type = type;
        // Set here, after field initializers have run, so the null initializer on the field does
        // not overwrite it; every request built later passes this one shared listener.
        kChartErrorListener = new KChartErrorListener(TAG, mKChartView);
        loadCache();
    }
    
    private void loadCache() {
    	IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null) {
        	if (type == KChartType.DAY) {
        		ikChartView.getMyApplication().getStockDays(ikChartView.getStock());
        	} else if (type == KChartType.WEEK) {
        		ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock());
        	} else if (type == KChartType.MONTH) {
        		ikChartView.getMyApplication().getStockMonths(ikChartView.getStock());
        	}
        }
    }
    
    /**
     * Wraps one point in a one-element list so it goes through the same store-then-show handler as
     * a full network response.
     */
    public void handleStockK(StockK stockK) {
    	List<StockK> stockKs = new ArrayList<>();
    	stockKs.add(stockK);
    	if (type == KChartType.DAY) {
    		handleStockDayK(stockKs);
    	} else if (type == KChartType.WEEK) {
    		handleStockWeekK(stockKs);
    	} else if (type == KChartType.MONTH) {
    		handleStockMonthK(stockKs);
    	}
    }
    
    private void handleStockDayK(List<StockK> stockKs) {
        IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null) {
        	// The view gets the list read back from the application, not stockKs itself, so what
        	// is shown is whatever the application holds after setStockDays.
        	ikChartView.getMyApplication().setStockDays(ikChartView.getStock(), stockKs);
            ikChartView.setDailyList(ikChartView.getMyApplication().getStockDays(ikChartView.getStock()));
        }
    }
    
    private void handleStockWeekK(List<StockK> stockKs) {
    	IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null) {
        	ikChartView.getMyApplication().setStockWeeks(ikChartView.getStock(), stockKs);
            ikChartView.setDailyList(ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock()));
        }
    }
    
    private void handleStockMonthK(List<StockK> stockKs) {
    	IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null) {
        	ikChartView.getMyApplication().setStockMonths(ikChartView.getStock(), stockKs);
            ikChartView.setDailyList(ikChartView.getMyApplication().getStockMonths(ikChartView.getStock()));
        }
    }
    
    /**
     * Shows the cached list for the chosen period right away when there is one, then always queues
     * a fresh request, so the view may be refreshed twice.
     */
    public void loadDailyChart() {
        IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null && ikChartView.getStock() != null) {
        	if (type == KChartType.DAY) {
        		List<StockK> stockKs = ikChartView.getMyApplication().getStockDays(ikChartView.getStock());
        		GetStockDayTradeRequest getStockDayTradeRequest;
        		// With a cache of dates d1, d2, d3, the view shows those three and the request
        		// asks for 150 points with endTime d3 and no startTime; with a null or empty cache
        		// both bounds stay null.
        		if (stockKs != null && stockKs.size() > 0) {
        			ikChartView.setDailyList(stockKs);
        			getStockDayTradeRequest = new GetStockDayTradeRequest(ikChartView.getStock(), 150, null, stockKs.get(stockKs.size() - 1).getDate());
        		} else {
        			getStockDayTradeRequest = new GetStockDayTradeRequest(ikChartView.getStock(), 150, null, null);
        		}
        		// The TAG tag groups every chart request this presenter queues.
        		getStockDayTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockDayTradeRequest);
			} else if (type == KChartType.WEEK) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock());
				GetStockWeekTradeRequest getStockWeekTradeRequest;
				if (stockKs != null && stockKs.size() > 0) {
        			ikChartView.setDailyList(stockKs);
        			getStockWeekTradeRequest = new GetStockWeekTradeRequest(ikChartView.getStock(), 150, null, stockKs.get(stockKs.size() - 1).getDate());
        		} else {
        			getStockWeekTradeRequest = new GetStockWeekTradeRequest(ikChartView.getStock(), 150, null, null);
        		}
        		getStockWeekTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockWeekTradeRequest);
			} else if (type == KChartType.MONTH) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockMonths(ikChartView.getStock());
				GetStockMonthTradeRequest getStockMonthTradeRequest;
				if (stockKs != null && stockKs.size() > 0) {
        			ikChartView.setDailyList(stockKs);
        			getStockMonthTradeRequest = new GetStockMonthTradeRequest(ikChartView.getStock(), 150, null, stockKs.get(stockKs.size() - 1).getDate());
        		} else {
        			getStockMonthTradeRequest = new GetStockMonthTradeRequest(ikChartView.getStock(), 150, null, null);
        		}
        		getStockMonthTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockMonthTradeRequest);
			}
        }
    }
    
    // Requests points ending at the earliest cached entry; with no cache it falls back to loadDailyChart.
    public void loadPrevDailyChart() {
        // The fallback to loadDailyChart covers a null or empty cache, so index 0 below is never
        // read from an empty list.
        IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null && ikChartView.getStock() != null) {
        	if (type == KChartType.DAY) {
        		List<StockK> stockKs = ikChartView.getMyApplication().getStockDays(ikChartView.getStock());
        		if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
        		// Uses the date of index 0 as endTime with no startTime; for cached dates d1, d2,
        		// d3 the request asks for 150 points ending at d1.
        		GetStockDayTradeRequest getStockDayTradeRequest = new GetStockDayTradeRequest(ikChartView.getStock(), 150, null, ikChartView.getMyApplication().getStockDays(ikChartView.getStock()).get(0).getDate());
        		getStockDayTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockDayTradeRequest);
			} else if (type == KChartType.WEEK) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock());
				if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
				GetStockWeekTradeRequest getStockWeekTradeRequest = new GetStockWeekTradeRequest(ikChartView.getStock(), 150, null, ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock()).get(0).getDate());
        		getStockWeekTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockWeekTradeRequest);
			} else if (type == KChartType.MONTH) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockMonths(ikChartView.getStock());
				if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
				GetStockMonthTradeRequest getStockMonthTradeRequest = new GetStockMonthTradeRequest(ikChartView.getStock(), 150, null, ikChartView.getMyApplication().getStockMonths(ikChartView.getStock()).get(0).getDate());
        		getStockMonthTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockMonthTradeRequest);
			}
        }
    }
    
    // Requests points starting at the latest cached entry; with no cache it falls back to loadDailyChart.
    public void loadNextDailyChart() {
        // Like loadPrevDailyChart, a null or empty cache falls back to loadDailyChart before any
        // index is read.
        IKChartView ikChartView = (IKChartView) mBaseView.get();
        if (ikChartView != null && ikChartView.getStock() != null) {
        	if (type == KChartType.DAY) {
        		List<StockK> stockKs = ikChartView.getMyApplication().getStockDays(ikChartView.getStock());
        		if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
        		// Uses the date of the last index as startTime with no endTime; for cached dates
        		// d1, d2, d3 the request asks for 150 points starting at d3.
        		GetStockDayTradeRequest getStockDayTradeRequest = new GetStockDayTradeRequest(ikChartView.getStock(), 150, ikChartView.getMyApplication().getStockDays(ikChartView.getStock()).get(ikChartView.getMyApplication().getStockDays(ikChartView.getStock()).size() - 1).getDate(), null);
        		getStockDayTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockDayTradeRequest);
			} else if (type == KChartType.WEEK) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock());
				if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
				GetStockWeekTradeRequest getStockWeekTradeRequest = new GetStockWeekTradeRequest(ikChartView.getStock(), 150, ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock()).get(ikChartView.getMyApplication().getStockWeeks(ikChartView.getStock()).size() - 1).getDate(), null);
        		getStockWeekTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockWeekTradeRequest);
			} else if (type == KChartType.MONTH) {
				List<StockK> stockKs = ikChartView.getMyApplication().getStockMonths(ikChartView.getStock());
				if (stockKs == null || stockKs.size() == 0) {
        			loadDailyChart();
        			return;
        		}
				GetStockMonthTradeRequest getStockMonthTradeRequest = new GetStockMonthTradeRequest(ikChartView.getStock(), 150, ikChartView.getMyApplication().getStockMonths(ikChartView.getStock()).get(ikChartView.getMyApplication().getStockMonths(ikChartView.getStock()).size() - 1).getDate(), null);
        		getStockMonthTradeRequest.setTag(TAG);
        		ikChartView.getMyApplication().getChartRequestQueue().add(getStockMonthTradeRequest);
			}
        }
    }
    
    /**
     * Builds the query part of a request: point count, the stock converted by
     * BeanUtil.getStockBaseInfo, the period type and optional time bounds.
     */
    private StockTradeProPuf.QueryStockInfo getQueryStockInfo(Stock stock, int pointCount, String startTime, String endTime, QueryType queryType) {
    	QueryStockInfo.Builder builder = QueryStockInfo.newBuilder();
    	StockBaseInfo stockBaseInfo = BeanUtil.getStockBaseInfo(stock);
    	builder.setPointCount(pointCount);
    	builder.setStockInfo(stockBaseInfo);
    	builder.setQueryType(queryType);
    	// The null checks leave the time fields unset, because generated protobuf setters throw on
    	// a null string.
    	if (startTime != null) {
    		builder.setStartTime(startTime);
    	}
    	if (endTime != null) {
    		builder.setEndTime(endTime);
    	}
    	return builder.build();
    }
    
    /**
     * Joins the header from getRequest(action) with the query info into the message the request
     * classes send.
     */
    private GetStockHistoryTradeReq getStockHistoryTradeReq(Stock stock, int pointCount, String startTime, String endTime, QueryType queryType, ActionAPI action) {
    	GetStockHistoryTradeReq.Builder builder = GetStockHistoryTradeReq.newBuilder();
    	builder.setRequest(getRequest(action));
    	builder.setQueryInfo(getQueryStockInfo(stock, pointCount, startTime, endTime, queryType));
    	return builder.build();
    }
    
    /**
     * Each of these three wrappers pairs one QueryType with its ActionAPI, such as DAY with
     * STOCK_DAY_API; callers pick a period by picking a wrapper.
     */
    private GetStockHistoryTradeReq getStockDayTradeRequestData(Stock stock, int pointCount, String startTime, String endTime) {
    	return getStockHistoryTradeReq(stock, pointCount, startTime, endTime, QueryType.DAY, ActionAPI.STOCK_DAY_API);
    }
    
    private GetStockHistoryTradeReq getStockWeekTradeRequestData(Stock stock, int pointCount, String startTime, String endTime) {
    	return getStockHistoryTradeReq(stock, pointCount, startTime, endTime, QueryType.WEEK, ActionAPI.STOCK_WEEK_API);
    }
    
    private GetStockHistoryTradeReq getStockMonthTradeRequestData(Stock stock, int pointCount, String startTime, String endTime) {
    	return getStockHistoryTradeReq(stock, pointCount, startTime, endTime, QueryType.MONTH, ActionAPI.STOCK_MONTH_API);
    }

    private KChartErrorListener kChartErrorListener = null;
    /**
     * Because this class is static it cannot reach the presenter's fields, so it reads the view
     * through its own mBaseView.
     */
    private static class KChartErrorListener extends MyErrorListener {
    	
        public KChartErrorListener(String tag, IKChartView iKChartView) {
        	super(tag, iKChartView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Prints the trace, runs the base listener's handling, and then registers the
            // receiver, just as an OK response does.
            error.printStackTrace();
            super.onErrorResponse(error);
            IKChartView view = (IKChartView) mBaseView.get();
            if (view != null) {
                view.registerKReceiver();
            }
        }

    }
    
    /**
     * An inner, non-static class, so the listener created in its constructor can call the
     * presenter's private builders and handleStockMonthK.
     */
    final class GetStockMonthTradeRequest extends StockProtoBufRequest<GetStockHistoryTradeReq, GetStockHistoryTradeResp> {

        public GetStockMonthTradeRequest(Stock stock, int pointCount, String startTime, String endTime) {
            super(getStockMonthTradeRequestData(stock, pointCount, startTime, endTime), new Listener<GetStockHistoryTradeResp>() {

                @Override
                public void onResponse(GetStockHistoryTradeResp getStockHistoryTradeResp) {
                    XLog.d(TAG, "GetStockMonthTradeRequest.onResponse.getStockHistoryTradeResp=" + getStockHistoryTradeResp);
                    // A null response, a missing header or any non-OK code skips both the store
                    // and the registerKReceiver call.
                    if (getStockHistoryTradeResp != null && getStockHistoryTradeResp.hasResponse()
                            && getStockHistoryTradeResp.getResponse().getRetCode() == ResultCode.OK) {
                        List<StockK> stockKs = BeanUtil.getStockKList(getStockHistoryTradeResp.getPriceListList());
                        // An empty or null converted list leaves the stored months as they are,
                        // but the receiver is still registered below.
                        if (stockKs != null && stockKs.size() > 0) {
                        	handleStockMonthK(stockKs);
                        }
                        IKChartView ikChartView = (IKChartView) mBaseView.get();
                        if (ikChartView != null) {
                            ikChartView.registerKReceiver();
                        }
                    }
                }
            }, kChartErrorListener);
            // Logs the superclass's request field after super has received the built message.
            XLog.d(TAG, "GetStockMonthTradeRequest.request=" + request);
        }

        /**
         * Decodes the body bytes into GetStockHistoryTradeResp and attaches cache metadata parsed
         * from the HTTP headers.
         */
        @Override
        protected Response<GetStockHistoryTradeResp> doParse(NetworkResponse response, Cache.Entry cache) {
        	Response<GetStockHistoryTradeResp> stockHistoryTradeResp = null;
            try {
            	stockHistoryTradeResp = Response.success(GetStockHistoryTradeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return stockHistoryTradeResp;
        }
    }
    
    /**
     * Same flow as the month request, but built with the WEEK query and handled by
     * handleStockWeekK.
     */
    final class GetStockWeekTradeRequest extends StockProtoBufRequest<GetStockHistoryTradeReq, GetStockHistoryTradeResp> {

        public GetStockWeekTradeRequest(Stock stock, int pointCount, String startTime, String endTime) {
            super(getStockWeekTradeRequestData(stock, pointCount, startTime, endTime), new Listener<GetStockHistoryTradeResp>() {

                @Override
                public void onResponse(GetStockHistoryTradeResp getStockHistoryTradeResp) {
                    XLog.d(TAG, "GetStockWeekTradeRequest.onResponse.getStockHistoryTradeResp=" + getStockHistoryTradeResp);
                    if (getStockHistoryTradeResp != null && getStockHistoryTradeResp.hasResponse()
                            && getStockHistoryTradeResp.getResponse().getRetCode() == ResultCode.OK) {
                        List<StockK> stockKs = BeanUtil.getStockKList(getStockHistoryTradeResp.getPriceListList());
                        if (stockKs != null && stockKs.size() > 0) {
                        	handleStockWeekK(stockKs);
                        }
                        IKChartView ikChartView = (IKChartView) mBaseView.get();
                        if (ikChartView != null) {
                            ikChartView.registerKReceiver();
                        }
                    }
                }
            }, kChartErrorListener);
            XLog.d(TAG, "GetStockWeekTradeRequest.request=" + request);
        }

        @Override
        protected Response<GetStockHistoryTradeResp> doParse(NetworkResponse response, Cache.Entry cache) {
        	Response<GetStockHistoryTradeResp> stockHistoryTradeResp = null;
            try {
            	stockHistoryTradeResp = Response.success(GetStockHistoryTradeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return stockHistoryTradeResp;
        }
    }
    
    /**
     * Same flow as the month request, but built with the DAY query and handled by handleStockDayK.
     */
    final class GetStockDayTradeRequest extends StockProtoBufRequest<GetStockHistoryTradeReq, GetStockHistoryTradeResp> {

        public GetStockDayTradeRequest(Stock stock, int pointCount, String startTime, String endTime) {
            super(getStockDayTradeRequestData(stock, pointCount, startTime, endTime), new Listener<GetStockHistoryTradeResp>() {

                @Override
                public void onResponse(GetStockHistoryTradeResp getStockHistoryTradeResp) {
                    XLog.d(TAG, "GetStockDayTradeRequest.GetStockDayTradeResp=" + getStockHistoryTradeResp);
                    if (getStockHistoryTradeResp != null && getStockHistoryTradeResp.hasResponse()
                            && getStockHistoryTradeResp.getResponse().getRetCode() == ResultCode.OK) {
                        List<StockK> stockKs = BeanUtil.getStockKList(getStockHistoryTradeResp.getPriceListList());
                        if (stockKs != null && stockKs.size() > 0) {
                            handleStockDayK(stockKs);
                        }
                        IKChartView ikChartView = (IKChartView) mBaseView.get();
                        if (ikChartView != null) {
                            ikChartView.registerKReceiver();
                        }
                    }
                }
            }, kChartErrorListener);
            XLog.d(TAG, "GetStockDayTradeRequest.request=" + request);
        }

        @Override
        protected Response<GetStockHistoryTradeResp> doParse(NetworkResponse response, Cache.Entry cache) {
        	Response<GetStockHistoryTradeResp> stockHistoryTradeResp = null;
            try {
            	stockHistoryTradeResp = Response.success(GetStockHistoryTradeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return stockHistoryTradeResp;
        }
    }
}
