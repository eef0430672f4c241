/*
 * Converts between the generated protobuf messages of the stock, trade, member and subscribe APIs
 * and this package's plain beans, such as Stock, UserDiscuss, StockK and StockTradeInfoBean.
 * Stock, UserFriend and user box content convert in both directions; the other types only go from
 * message to bean. List methods loop over the single-item converters. Composite converters such as
 * getUserDiscuss, getUserMessage and the order and trade converters call getStock, getUserFriend
 * and getUserBoxContent for their nested parts. Enum fields cross as constant names, written with
 * name() and read back with valueOf, so a bean string must match a constant exactly.
 */
package com.evritec.sifa.beans;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;
import com.evritec.sifa.utils.StockUtil;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 将ProPuf对象转换成Bean对象
 */
public final class BeanUtil {

	/**
	 * 将Stock转换成StockBaseInfo
	 * @param stock
	 * @return
	 */
	public static StockCodeInfoProPuf.StockBaseInfo getStockBaseInfo(Stock stock){
		
		// Returns null for a null stock, so getStockBaseInfos and getUserBoxContentList can pass
		// missing stocks through; getUserBoxContentList then leaves the message's stock unset.
		StockCodeInfoProPuf.StockBaseInfo stockBaseInfo = null;
		if(stock!=null){
			StockCodeInfoProPuf.StockBaseInfo.Builder builder = StockCodeInfoProPuf.StockBaseInfo.newBuilder();
			// source must be an Exchange constant name, as getStock(StockBaseInfo) stores it with
			// name(). An unknown name makes valueOf throw IllegalArgumentException, and a null one
			// throws NullPointerException.
			builder.setExchange(StockCodeInfoProPuf.Exchange.valueOf(stock.getSource()));
			builder.setStockName(stock.getStockName());
			builder.setStockCode(stock.getStockCode());
			// Protobuf builder setters reject null, so the optional type and pinyin short name are
			// set only when present. The type string must also be a StockType constant name.
			if(stock.getStockType()!=null){
				builder.setStockType(BaseAgreementProPuf.StockType.valueOf(stock.getStockType()));
			}
			
			if (stock.getStockShort() != null) {
				builder.setStockPingYinshort(stock.getStockShort());
			}
			
			stockBaseInfo = builder.build();

		}
		return stockBaseInfo;
	}
	
	/**
	 * Null or empty input gives null, not an empty list. A null element maps to a null entry,
	 * because getStockBaseInfo returns null for it.
	 */
	public static List<StockCodeInfoProPuf.StockBaseInfo> getStockBaseInfos(List<Stock> stocks){
		List<StockCodeInfoProPuf.StockBaseInfo> stockBaseInfos = null;
		if(stocks!=null && stocks.size() >0){
			stockBaseInfos = new ArrayList<StockCodeInfoProPuf.StockBaseInfo>();
			for(Stock stock:stocks){
				stockBaseInfos.add(getStockBaseInfo(stock));
			}
		}
		return stockBaseInfos;
	}

	/**
	 * 将Userdiscuss转成UserDisGuss
	 * @param discuss
	 * @return
	 */
	public static UserDiscuss getUserDiscuss(com.evritec.user.api.protobuf.member.MemberProPuf.UserDiscuss discuss){
		// Nested parts go through getStock, getUserBoxContent and getUserFriend, so any failure in
		// those conversions ends this one too.
		UserDiscuss uDiscuss = new UserDiscuss();
		uDiscuss.setStock(getStock(discuss.getStockInfo()));
		uDiscuss.setDiscussId(discuss.getDiscussId());
		uDiscuss.setUserBoxContentList(getUserBoxContent(discuss.getContentList()));
		// createTime travels as the decimal string of a long. An empty string leaves the bean's
		// time unset, and a non-numeric value throws NumberFormatException out of this method.
		if(discuss.getCreateTime()!=null && !discuss.getCreateTime().equals("")){
			uDiscuss.setCreateTime(Long.parseLong(discuss.getCreateTime()));
		}
		uDiscuss.setFrom(getUserFriend(discuss.getFromUserInfo()));
		uDiscuss.setTo(getUserFriend(discuss.getToUserInfo()));
		uDiscuss.setMessageType(discuss.getMessageType().name());
		uDiscuss.setDiscussApproveCount(discuss.getDiscussApproveCount());
      
		// Approved_YES sets isApproved to true, and a null state sets it to false; any other value
		// sets nothing here.
		if(discuss.getIsApproved()!=null){
			if(discuss.getIsApproved().equals(MemberProPuf.IsApproved.Approved_YES)){
				uDiscuss.setIsApproved(true);
			}else if(discuss.getIsApproved().equals(MemberProPuf.IsApproved.Approved_YES)){
				uDiscuss.setIsApproved(false);
			}
		}else{
			uDiscuss.setIsApproved(false);
		}
		// Recurses into the parent discussion, so a reply chain is converted up to the first
		// ancestor whose discussId is empty. Each level repeats all the nested conversions.
		if(discuss.getParentUserDiscuss()!=null && !discuss.getParentUserDiscuss().getDiscussId().equals("")){
			uDiscuss.setParentUserDiscuss(getUserDiscuss(discuss.getParentUserDiscuss()));
		}
		return uDiscuss;
	}
	
	
	/**
	 * 将List<UserBoxContent>转换成List<MemberProPuf.UserBoxContent>
	 */
	public static List<MemberProPuf.UserBoxContent> getUserBoxContentList(List<UserBoxContent> userBoxContents){
		// Unlike the other list converters, this one returns an empty list, never null, for null
		// or empty input.
		List<MemberProPuf.UserBoxContent> userBoxContentBeans = new ArrayList<MemberProPuf.UserBoxContent>();
		if(userBoxContents!=null && userBoxContents.size()>0){
			for(UserBoxContent userBoxContent:userBoxContents){
				MemberProPuf.UserBoxContent.Builder userBoxContentBean = MemberProPuf.UserBoxContent.newBuilder();
				if (userBoxContent.getContentText()!=null) {
					userBoxContentBean.setContentText(userBoxContent.getContentText());
				}
				// contentType must be a ContentType constant name, as getUserBoxContent stores it
				// with name(); it is used with no null test.
				userBoxContentBean.setContentType(MemberProPuf.ContentType.valueOf(userBoxContent.getContentType()));
				// Stock and user are optional. getStockBaseInfo and getUserFriend(UserFriend)
				// return null for a missing bean, and the message field is then left unset rather
				// than given null.
				StockCodeInfoProPuf.StockBaseInfo stock = getStockBaseInfo(userBoxContent.getStock());
				if(stock!=null){
					userBoxContentBean.setStockBaseInfo(stock);
				}
				MemberProPuf.UserFriend userInfo = getUserFriend(userBoxContent.getUserFriend());
				if(userInfo !=null ){
					userBoxContentBean.setUserInfo(userInfo);
				}
				userBoxContentBeans.add(userBoxContentBean.build());
			}
		}
		return userBoxContentBeans;
	}
	
	/**
	 * 将List<MemberProPuf.UserBoxContent>转换成List<UserBoxContent>
	 * @param contentList
	 * @return
	 */
	public static List<UserBoxContent> getUserBoxContent(List<MemberProPuf.UserBoxContent> contentList){
		// Null or empty input gives null rather than an empty list, so callers such as
		// getUserDiscuss may store a null content list on the bean.
		List<UserBoxContent> userBoxContents = null;
		if(contentList!=null && contentList.size()>0){
			userBoxContents = new ArrayList<UserBoxContent>();
		    for(MemberProPuf.UserBoxContent userContentBean:contentList){
		    	UserBoxContent userBoxContent = new UserBoxContent();
		    	userBoxContent.setContentText(userContentBean.getContentText());
		    	// Stock and user info are converted for each item with no presence check on the
		    	// message fields.
		    	userBoxContent.setStock(getStock(userContentBean.getStockBaseInfo()));
		    	userBoxContent.setUserFriend(getUserFriend(userContentBean.getUserInfo()));
		    	userBoxContent.setContentType(userContentBean.getContentType().name());
		    	userBoxContents.add(userBoxContent);
		    }
		}
		return userBoxContents;
	}
	
	/**
	 * 将stockbaseinfo转换成Stock
	 * @param stockBaseInfo
	 * @return
	 */
	public static Stock getStock(com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf.StockBaseInfo stockBaseInfo){
		// Copies name, code and short name, and turns the exchange, status and type enums into
		// their constant names. getStockBaseInfo reverses exchange, type and short name, but not
		// status.
		Stock stock =null;
		if(stockBaseInfo==null){
			return null;
		}
		stock = new Stock();
		stock.setStockName(stockBaseInfo.getStockName());
		stock.setStockCode(stockBaseInfo.getStockCode());
		stock.setSource(stockBaseInfo.getExchange().name());
		stock.setStockShort(stockBaseInfo.getStockPingYinshort());
		stock.setStatus(stockBaseInfo.getStatus().name());
		stock.setStockType(stockBaseInfo.getStockType().name());
		
		return stock;
	}
	
	
	/**
	 * 将StockPriceInfo转换成StockK
	 * @param priceInfo
	 * @return
	 */
	public static StockK getStockK(StockTradeProPuf.StockPriceInfo priceInfo){
		// Copies the day's open, high, low, close, volume and previous close, then fills the
		// moving averages from the key/value list.
		StockK stockK = new StockK();
		stockK.setClose(priceInfo.getClose());
		stockK.setDate(priceInfo.getDay());
		stockK.setHigh(priceInfo.getHigh());
		stockK.setLow(priceInfo.getLow());
		stockK.setOpen(priceInfo.getOpen());
		stockK.setVol(priceInfo.getVolume());
		stockK.setPrevClose(priceInfo.getPrevClose());
		
		// Each entry is matched by its exact key. Keys other than MA5, MA10, MA20 and MA60 are
		// ignored, and a repeated key overwrites the earlier value. A value that fails to parse
		// prints a stack trace and stores 0.0f: key "MA10" with value "12.5" sets ma10 to 12.5f,
		// while value "n/a" sets ma10 to 0.0f.
		for(StockTradeProPuf.Ma ma :priceInfo.getMaListList()){
			float f = 0.0f;
			try{
				f =Float.parseFloat(ma.getValue());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(ma.getKey().equals("MA5")){
				stockK.setMa5(f);
			}else if(ma.getKey().equals("MA10")){
				stockK.setMa10(f);
			}else if(ma.getKey().equals("MA20")){
				stockK.setMa20(f);
			}else if(ma.getKey().equals("MA60")){
				stockK.setMa60(f);
			}
		}
		return stockK;
	}
	
	/**
	 * 将List<StockPriceInfo>转换成List<StockK>
	 * @param priceInfos
	 * @return
	 */
	public static List<StockK> getStockKList(List<StockTradeProPuf.StockPriceInfo> priceInfos){
		// Null or empty input gives null; otherwise the result holds one StockK per price entry,
		// in input order.
		List<StockK> stockKs = null;
		if(priceInfos!=null && priceInfos.size() != 0){
			stockKs = new ArrayList<StockK>();
			for(StockTradeProPuf.StockPriceInfo stockPriceInfo:priceInfos){
				stockKs.add(getStockK(stockPriceInfo));
			}
		}
		return stockKs;
	}
	
	
	/**
	 * 将StockBaseInfo转成UserStock
	 * @param stockBaseInfo
	 * @return
	 */
	public static UserStock getUserStock(StockCodeInfoProPuf.StockBaseInfo stockBaseInfo){
		// Null input gives null. Otherwise the stock is converted and stamped with the current
		// time, formatted by StockUtil's date format, so two calls can produce different dates.
		UserStock userStock = null;
		if(stockBaseInfo!=null){
			userStock = new UserStock();
			userStock.setStock(getStock(stockBaseInfo));
			userStock.setDate(StockUtil.getDateFormat().format(new Date(System.currentTimeMillis())));
		}
		
		return userStock;
	}
	
	/**
	 * 将Stock转成UserStock
	 * @param stock
	 * @return
	 */
	public static UserStock getUserStock(Stock stock){
		// There is no null test: a null stock gives a UserStock that holds a null stock, still
		// dated now.
		UserStock userStock = new UserStock();
		userStock.setStock(stock);
		userStock.setDate(StockUtil.getDateFormat().format(new Date(System.currentTimeMillis())));
		return userStock;
	}
	
	/**
	 * 将MemberProPuf.UserMessage转换成UserMessage
	 * @param userMessage
	 * @return
	 */
	public static UserMessage getUserMessage(com.evritec.user.api.protobuf.member.MemberProPuf.UserMessage userMessage){
		// Follows the same steps as getUserDiscuss, without the approval count, the approval state
		// or the parent recursion.
		UserMessage uMessage = new UserMessage();
		uMessage.setMessageId(userMessage.getMessageId());
		uMessage.setUserBoxContentList(getUserBoxContent(userMessage.getContentList()));
		// As in getUserDiscuss, an empty or absent createTime is skipped. A non-numeric createTime
		// throws NumberFormatException.
		if(userMessage.getCreateTime()!=null && !userMessage.getCreateTime().equals("")){
			uMessage.setCreateTime(Long.parseLong(userMessage.getCreateTime()));
		}
		uMessage.setStock(getStock(userMessage.getStockInfo()));
		uMessage.setFrom(getUserFriend(userMessage.getFromUserInfo()));
		uMessage.setTo(getUserFriend(userMessage.getToUserInfo()));
		uMessage.setMessageType(userMessage.getMessageType().name());
		return uMessage;
	}
	
	/**
	 * 将StockTradeInfo转换成StockTimes
	 * @param stockTradeInfo
	 * @return
	 */
	public static StockTimes getStockTimes(StockTradeProPuf.StockTradeInfo stockTradeInfo){
		// Null input gives null. Copies the price, range, volume and change fields; the valuation,
		// breadth and return fields that getStockTradeInfoBean copies are not mapped here.
		StockTimes times = null;
		if(stockTradeInfo!=null){
			times = new StockTimes();
			Stock stock = getStock(stockTradeInfo.getStock());
			times.setStock(stock);
			times.setHigh(stockTradeInfo.getHigh());
			times.setLow(stockTradeInfo.getLow());
			times.setOpen(stockTradeInfo.getOpen());
			times.setDate(stockTradeInfo.getDate());
			times.setTime(stockTradeInfo.getTime());
			times.setAmount(stockTradeInfo.getAmount());
			times.setPrice(stockTradeInfo.getPrice());
			times.setPrevClose(stockTradeInfo.getPrevClose());
			times.setVol(stockTradeInfo.getVol());
			times.setZd(stockTradeInfo.getZd());
			times.setZf(stockTradeInfo.getZf());
			times.setZde(stockTradeInfo.getZde());
			times.setZdf(stockTradeInfo.getZdf());
		}
		return times;
	}
	
	/**
	 * 将MemberProPuf.UserFriend转换成UserFriend
	 * @return
	 */
	public static UserFriend getUserFriend(MemberProPuf.UserFriend userFriendBean){
		// Identity fields come from the nested UserInfo, while the logo URL and friend status come
		// from the outer message. Sex and status become their enum constant names. There is no
		// null check on the argument.
		UserFriend u = new UserFriend();
		u.setUserSign(userFriendBean.getUserInfo().getUserSign());
		u.setUserNickName(userFriendBean.getUserInfo().getNickName());
		u.setUserEmail(userFriendBean.getUserInfo().getEmail());
		u.setUserLogo(userFriendBean.getUserInfo().getUserLogo());
		u.setUserId(userFriendBean.getUserInfo().getUserId());
		u.setUserSex(userFriendBean.getUserInfo().getSex().name());
		u.setLogo(userFriendBean.getUserLogoUrl());
		u.setStatus(userFriendBean.getFriendStatus().name());
		return u;
	}
	
	/**
	 * 将UserFriend转为MemberProPuf.UserFriend
	 * @param friend
	 * @return
	 */
	public static MemberProPuf.UserFriend getUserFriend(UserFriend friend){
		// Only the nested UserInfo is filled. The outer logo URL and friend status read by the
		// other overload stay unset, so a round trip loses them. userSex must be a Sex constant
		// name, and each string goes straight to a builder setter.
		MemberProPuf.UserFriend userFriendBean = null;
		if(friend == null){
			return null;
		}else{
			MemberProPuf.UserFriend.Builder builder = MemberProPuf.UserFriend.newBuilder();
			MemberProPuf.UserInfo.Builder userInfoBuilder = MemberProPuf.UserInfo.newBuilder();
		    userInfoBuilder.setUserId(friend.getUserId());
		    userInfoBuilder.setUserSign(friend.getUserSign());
		    userInfoBuilder.setUserLogo(friend.getUserLogo());
		    userInfoBuilder.setEmail(friend.getUserEmail());
		    userInfoBuilder.setNickName(friend.getUserNickName());
		    userInfoBuilder.setUserLogo(friend.getUserLogo());
		    userInfoBuilder.setSex(MemberProPuf.Sex.valueOf(friend.getUserSex()));
		    builder.setUserInfo(userInfoBuilder.build());
		    userFriendBean = builder.build();
		}
		return userFriendBean;
	}
	
	public static StockOrderRowInfo getStockOrderRowInfo(com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderRowInfo orderRowInfo){
		// The row's stock comes from a full StockBaseInfo, unlike the subscribe overload, which
		// has only the brief form.
		StockOrderRowInfo stockOrderRowInfoBean = new StockOrderRowInfo();
		Stock obj = getStock(orderRowInfo.getStockInfo());
		stockOrderRowInfoBean.setStock(obj);
		stockOrderRowInfoBean.setClose(orderRowInfo.getClose());
		stockOrderRowInfoBean.setScore(orderRowInfo.getScore());
		return stockOrderRowInfoBean;
	}
	
	
	public static List<StockOrderRowInfo> getStockOrderRowInfoList(List<com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderRowInfo> stockOrderRows){
		
		List<StockOrderRowInfo> stockOrderRowInfoBeans = null;
		// Null or empty input gives null, and rows keep their input order.
		if(stockOrderRows!=null && stockOrderRows.size() != 0){
			stockOrderRowInfoBeans = new ArrayList<StockOrderRowInfo>();
			for(com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderRowInfo stockOrderRow:stockOrderRows){
				stockOrderRowInfoBeans.add(getStockOrderRowInfo(stockOrderRow));
			}
		}
		return stockOrderRowInfoBeans;
	}

	public static StockOrderInfo getStockOrderInfo(com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderInfo stockOrderInfo){
		StockOrderInfo stockOrderInfoBean = new StockOrderInfo();
		// The row list is null when the message has no rows, because getStockOrderRowInfoList
		// returns null for an empty list.
		List<StockOrderRowInfo> stockOrderRowInfoBeans = getStockOrderRowInfoList(stockOrderInfo.getOrderRowInfoList());
		stockOrderInfoBean.setStockOrderRows(stockOrderRowInfoBeans);
		stockOrderInfoBean.setOrderType(stockOrderInfo.getOrderType().name());
		return stockOrderInfoBean;
	}
	
	/**
	 * 将StockTradeProPuf.StockOrderInfo列表转换成StockOrderInfo列表
	 * @param stockOrderInfos
	 * @return
	 */
	public static List<StockOrderInfo> getStockOrderInfos(List<com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderInfo> stockOrderInfos){
		List<StockOrderInfo> stockOrderInfoBeans = null;
		// Null or empty input gives null. Each element becomes one StockOrderInfo with its own
		// rows.
		if(stockOrderInfos!=null && stockOrderInfos.size()!=0){
			stockOrderInfoBeans = new ArrayList<StockOrderInfo>();
			for(com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf.StockOrderInfo stockOrderInfo:stockOrderInfos){
				stockOrderInfoBeans.add(getStockOrderInfo(stockOrderInfo));
			}
		}
		return stockOrderInfoBeans;
	}

	public static StockOrderRowInfo getStockOrderRowInfo(SubscribeProPuf.StockSortRowInfo stockSortRowInfo) {
		StockOrderRowInfo stockOrderRowInfo = new StockOrderRowInfo();
		// The stock comes from a StockBrief, so only status, code and source are set on it; name,
		// short name and type stay unset.
		com.evritec.sifa.beans.Stock st = getStock(stockSortRowInfo.getStockBrief());
		stockOrderRowInfo.setStock(st);
		stockOrderRowInfo.setClose(stockSortRowInfo.getClose());
		stockOrderRowInfo.setScore(stockSortRowInfo.getScore());
		return stockOrderRowInfo;
	}
	
	public static StockOrderInfo getStockSortInfo(SubscribeProPuf.StockSortInfo stockSortInfo) {
		StockOrderInfo stockOrderInfoBean = new StockOrderInfo();
		// sortType's constant name fills the same orderType field that getStockOrderInfo fills, so
		// both sources produce one bean shape. Rows are null when the message has none.
		List<StockOrderRowInfo> stockOrderRowInfoBeans = getStockOrderRowInfos(stockSortInfo.getStockSortRowInfoList());
		stockOrderInfoBean.setOrderType(stockSortInfo.getSortType().name());
		stockOrderInfoBean.setStockOrderRows(stockOrderRowInfoBeans);
		return stockOrderInfoBean;
	}
	
	public static List<StockOrderRowInfo> getStockOrderRowInfos(List<SubscribeProPuf.StockSortRowInfo> stockSortRowInfos) {
		List<StockOrderRowInfo> stockOrderRowInfoList = null;
		// Null or empty input gives null.
		if(stockSortRowInfos != null && stockSortRowInfos.size() != 0){
			stockOrderRowInfoList = new ArrayList<StockOrderRowInfo>();
			for(SubscribeProPuf.StockSortRowInfo stockSortRowInfo:stockSortRowInfos){
				stockOrderRowInfoList.add(getStockOrderRowInfo(stockSortRowInfo));
			}
		}
		return stockOrderRowInfoList;
	}

	/**
	 * 将StockTradeInfo转换所需要的StockTradeInfoBean
	 * @param stockTrade
	 * @return
	 */
	public static StockTradeInfoBean getStockTradeInfoBean(StockTradeProPuf.StockTradeInfo stockTrade){
		
		// Copies the price, change, volume, valuation, breadth and return fields of the trade
		// message. The stock goes through getStock(StockBaseInfo), and there is no null test on
		// stockTrade.
		StockTradeInfoBean stockTradeInfoBean = new StockTradeInfoBean();
		Stock st = getStock(stockTrade.getStock());
		stockTradeInfoBean.setStock(st);
		stockTradeInfoBean.setHigh(stockTrade.getHigh());
		stockTradeInfoBean.setLow(stockTrade.getLow());
		stockTradeInfoBean.setOpen(stockTrade.getOpen());
		stockTradeInfoBean.setDate(stockTrade.getDate());
		stockTradeInfoBean.setTime(stockTrade.getTime());
		
		stockTradeInfoBean.setAmount(stockTrade.getAmount());
		stockTradeInfoBean.setPrice(stockTrade.getPrice());
		stockTradeInfoBean.setPrevClose(stockTrade.getPrevClose());
		stockTradeInfoBean.setVol(stockTrade.getVol());
		stockTradeInfoBean.setZd(stockTrade.getZd());
		stockTradeInfoBean.setZf(stockTrade.getZf());
		stockTradeInfoBean.setZde(stockTrade.getZde());
		stockTradeInfoBean.setZdf(stockTrade.getZdf());
		stockTradeInfoBean.setLtzsz(stockTrade.getLtzsz());
		stockTradeInfoBean.setHsl(stockTrade.getHsl());
		stockTradeInfoBean.setSyl(stockTrade.getSyl());
		
		stockTradeInfoBean.setRese(stockTrade.getRese());
		stockTradeInfoBean.setFlat(stockTrade.getFlat());
		stockTradeInfoBean.setDown(stockTrade.getDown());
		stockTradeInfoBean.setReturnOne(stockTrade.getReturnOne());
		stockTradeInfoBean.setReturnFour(stockTrade.getReturnFour());
		stockTradeInfoBean.setAvgThirty(stockTrade.getAvgThirty());
		
		return stockTradeInfoBean;
	}
	

	/**
	 * 将StockFiveRangeInfo转换成StockFiveRangeInfoBean
	 * @param fiveRange
	 * @return
	 */
	public static StockFiveRangeInfoBean getStockFiveRangeInfoBean(StockTradeProPuf.StockFiveRangeInfo fiveRange){
		// The stock list is always created, empty when the message has no stocks, and it keeps the
		// message's order.
		StockFiveRangeInfoBean stockFiveRangeInfoBean = new StockFiveRangeInfoBean();
		List<Stock> stocks = new ArrayList<Stock>();
		for(int i=0; i<fiveRange.getStockInfoCount(); i++){
			Stock st = getStock(fiveRange.getStockInfo(i));
			stocks.add(st);
		}
		stockFiveRangeInfoBean.setStocks(stocks);
		
		// The four price and volume lists are the message's own repeated-field lists, which
		// protobuf messages expose as read-only.
		stockFiveRangeInfoBean.setBuyPrices(fiveRange.getBuyPricesList());
		stockFiveRangeInfoBean.setBuyVols(fiveRange.getBuyVolsList());
		stockFiveRangeInfoBean.setSellPrices(fiveRange.getSellPricesList());
		stockFiveRangeInfoBean.setSellVols(fiveRange.getSellVolsList());
		
		stockFiveRangeInfoBean.setTradingRatio(fiveRange.getTradingRatio());
		
		return stockFiveRangeInfoBean;
	}
	
	/**
	 * 将shortStock转换成Stock
	 * @param shortStock
	 * @return
	 */
	public static Stock getStock(SubscribeProPuf.StockBrief shortStock) {
		// Null input gives null. Only code, status and source are filled: the condition constant
		// name is lowercased and the market code uppercased, so "ab" becomes "AB". toLowerCase and
		// toUpperCase without a locale use the JVM's default locale.
		Stock st = null;
		if (shortStock != null) {
			st = new Stock();
			st.setStatus(shortStock.getCondition().name().toLowerCase());
			st.setStockCode(shortStock.getStockCode());
			st.setSource(shortStock.getMarketCode().toUpperCase());
		}
		return st;
	}
	
	/**
	 * 将StockSummary封装到StockTradeInfoBean
	 * @param st
	 * @param stockSummary
	 * @return
	 */
	public static StockTradeInfoBean getStockTradeInfoBean(Stock st, SubscribeProPuf.StockSummary stockSummary) {
		// st is stored as given, so the caller supplies the stock. The breadth, return and
		// avgThirty fields that this summary lacks stay unset.
		StockTradeInfoBean stockTradeInfoBean = new StockTradeInfoBean();
		stockTradeInfoBean.setPrice(stockSummary.getXianJia());
		stockTradeInfoBean.setStock(st);
		stockTradeInfoBean.setZde(stockSummary.getZhangDie());
		// ZhangFu goes to zd and zdf, ZhenFu to zf, the slots that
		// getStockTradeInfoBean(StockTradeInfo) fills from getZd, getZdf and getZf.
		stockTradeInfoBean.setZd(stockSummary.getZhangFu());//涨幅
		stockTradeInfoBean.setHigh(stockSummary.getZuiGao());
		stockTradeInfoBean.setLow(stockSummary.getZuiDi());
		stockTradeInfoBean.setOpen(stockSummary.getJinKai());
		stockTradeInfoBean.setPrevClose(stockSummary.getZuoShou());
		stockTradeInfoBean.setVol(stockSummary.getZongChenJiaoLiang());
		stockTradeInfoBean.setAmount(stockSummary.getZongChenJiaoE());
		stockTradeInfoBean.setHsl(stockSummary.getHuanShouLv());//换手率
		stockTradeInfoBean.setZdf(stockSummary.getZhangFu());
		stockTradeInfoBean.setZf(stockSummary.getZhenFu()); //振幅
		stockTradeInfoBean.setSyl(stockSummary.getShiYinLv());//市盈率
		stockTradeInfoBean.setLtzsz(stockSummary.getShiZhi()); //市值(流动市值)
		
		return stockTradeInfoBean;
	}
	
	
	public static StockTradeInfoBean getStockTradeInfoBean(Stock st, SubscribeProPuf.IndexSummary indexSummary){
		// Uses the same zd and zdf mapping as the stock summary overload. In place of hsl, syl and
		// ltzsz it fills avgThirty, returnOne, returnFour, rese, flat and down.
		StockTradeInfoBean stb = new StockTradeInfoBean();
		stb.setPrice(indexSummary.getXianJia());
		stb.setStock(st);
		stb.setZde(indexSummary.getZhangDie());
		stb.setZd(indexSummary.getZhangFu());
		stb.setHigh(indexSummary.getZuiGao());
		stb.setLow(indexSummary.getZuiDi());
		stb.setOpen(indexSummary.getJinKai());
		stb.setPrevClose(indexSummary.getZuoShou()); //昨收
		stb.setVol(indexSummary.getZongChenJiaoLiang()); //成交量
		stb.setAmount(indexSummary.getZongChenJiaoE());//成交额
	    stb.setAvgThirty(indexSummary.getSanShiRiJunLiang());//30日均量
	    stb.setZdf(indexSummary.getZhangFu());
	    stb.setZf(indexSummary.getZhenFu());//振幅
	    stb.setReturnOne(indexSummary.getYiZhouHuiBao());//1周回报
		stb.setReturnFour(indexSummary.getSiZhouHuiBao());//4周回报
		stb.setRese(indexSummary.getZhangJiaShu());//涨家数
		stb.setFlat(indexSummary.getPinJunShu());//平家数
		stb.setDown(indexSummary.getXiaDieShu());//跌家数
		
		return stb;
		
		
	}

	public static com.evritec.sifa.beans.StockFiveRangeInfoBean getStockFiveRangeInfoBean(List<SubscribeProPuf.StockLiveBid> stockLiveBids){
		// Null or empty input gives null. Each bid appends one value to each of the four fresh
		// lists through the bean's getters, so position i in every list comes from the i-th bid;
		// two bids give two entries per list.
		com.evritec.sifa.beans.StockFiveRangeInfoBean stockFiveRangeInfoBean = null;
		if(stockLiveBids != null && stockLiveBids.size() >0){
			stockFiveRangeInfoBean = new com.evritec.sifa.beans.StockFiveRangeInfoBean();
			stockFiveRangeInfoBean.setBuyPrices(new ArrayList<Float>());
			stockFiveRangeInfoBean.setBuyVols(new ArrayList<Long>());
			stockFiveRangeInfoBean.setSellPrices(new ArrayList<Float>());
			stockFiveRangeInfoBean.setSellVols(new ArrayList<Long>());
			for(SubscribeProPuf.StockLiveBid stockLiveBid:stockLiveBids){
				stockFiveRangeInfoBean.getBuyPrices().add(Float.valueOf(stockLiveBid.getBuyPrices()));
				stockFiveRangeInfoBean.getBuyVols().add(Long.valueOf(stockLiveBid.getBuyVols()));
				stockFiveRangeInfoBean.getSellPrices().add(Float.valueOf(stockLiveBid.getSellPrices()));
				stockFiveRangeInfoBean.getSellVols().add(Long.valueOf(stockLiveBid.getSellVols()));
			}
		}
		return stockFiveRangeInfoBean;
	}
}
