package com.evritec.sifa.stubs;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ActionAPI;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ResultCode;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.app.api.protobuf.stocktrade.StockTradeProPuf;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server (http://host:9000/appserver/app/api, volley/StockProtoBufRequest):
 * APP_UPDATE from a version setting, the stock code table (QueryStockBaseInfoReq), quotes with five-level books and index rankings, minute, five-day and K-line data, all
 * computed from {@link Market}.
 */
public final class AppServer {
    public static final int PORT = 9000;
    public static final String PATH = "/appserver/app/api";

    private final Market market;
    private HttpServer server;

    // the newest app version (defaults: the app's own versionName, so nothing is prompted)
    private volatile String updateVersion = System.getProperty("sifa.update.version", "1.0");
    private volatile String updateDesc = System.getProperty("sifa.update.desc", "");
    private volatile String updateUrl = System.getProperty("sifa.update.url", "");
    private volatile boolean updateForce = Boolean.getBoolean("sifa.update.force");
    private volatile String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    public AppServer(Market market) {
        this.market = market;
    }

    public void start(String bindHost) throws Exception {
        server = Http.server(bindHost, PORT);
        server.createContext(PATH, Http.protobuf(new Http.Body() {
            @Override
            public byte[] answer(byte[] body) throws Exception {
                return handle(body);
            }
        }));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** What APP_UPDATE answers from now on. */
    public void setUpdate(String version, String desc, String url, boolean force) {
        updateVersion = version;
        updateDesc = desc == null ? "" : desc;
        updateUrl = url == null ? "" : url;
        updateForce = force;
        updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Market market() { return market; }

    private static BaseAgreementProPuf.Response ok() {
        return BaseAgreementProPuf.Response.newBuilder().setRetCode(ResultCode.OK).setRetMsg("OK").build();
    }

    private static BaseAgreementProPuf.Response fail(ResultCode code, String msg) {
        return BaseAgreementProPuf.Response.newBuilder().setRetCode(code).setRetMsg(msg).build();
    }

    byte[] handle(byte[] body) throws Exception {
        // every request has the Request header in field 1; AppUpdateReq has nothing else
        BaseAgreementProPuf.AppUpdateReq head = BaseAgreementProPuf.AppUpdateReq.parseFrom(body);
        BaseAgreementProPuf.Request req = head.getRequest();
        if (req.getApi() == ActionAPI.QUERY_STOCK_BASE_INFO) {
            return codeTable(StockCodeInfoProPuf.QueryStockBaseInfoReq.newBuilder().mergeFrom(body).buildPartial());
        }
        ActionAPI api = req.getApi();
        switch (api) {
            case APP_UPDATE:
                return BaseAgreementProPuf.AppUpdateResp.newBuilder().setResponse(ok())
                        .setUpdateVersion(updateVersion).setUpdateDec(updateDesc).setUpdateTime(updateTime)
                        .setUpdateUrl(updateUrl)
                        .setForceType(updateForce ? BaseAgreementProPuf.ForceType.FORCE : BaseAgreementProPuf.ForceType.NONFORCE)
                        .build().toByteArray();
            case GET_STOCK_TRADE_API: {
                StockTradeProPuf.GetStockTradeInfoReq r = StockTradeProPuf.GetStockTradeInfoReq.parseFrom(body);
                StockTradeProPuf.GetStockTradeInfoResp.Builder b = StockTradeProPuf.GetStockTradeInfoResp.newBuilder().setResponse(ok());
                for (StockCodeInfoProPuf.StockBaseInfo si : r.getStockInfoList()) {
                    Market.Instrument ins = instrument(si);
                    if (ins != null) b.addTradeList(trade(ins));
                }
                return b.build().toByteArray();
            }
            case GET_STOCK_TRADE_ALL_API: {
                StockTradeProPuf.GetStockTradeAllInfoReq r = StockTradeProPuf.GetStockTradeAllInfoReq.parseFrom(body);
                Market.Instrument ins = instrument(r.getStockInfo());
                if (ins == null) {
                    return StockTradeProPuf.GetStockTradeAllInfoResp.newBuilder().setResponse(fail(ResultCode.NOT_DATA, "unknown stock")).build().toByteArray();
                }
                StockTradeProPuf.GetStockTradeAllInfoResp.Builder b = StockTradeProPuf.GetStockTradeAllInfoResp.newBuilder()
                        .setResponse(ok()).setTrade(trade(ins));
                float[][] book = market.book(ins);
                StockTradeProPuf.StockFiveRangeInfo.Builder fr = StockTradeProPuf.StockFiveRangeInfo.newBuilder().addStockInfo(baseInfo(ins));
                if (book != null) {
                    for (int i = 0; i < 5; i++) {
                        fr.addBuyPrices(book[0][i]).addBuyVols((long) book[1][i]).addSellPrices(book[2][i]).addSellVols((long) book[3][i]);
                    }
                    fr.setTradingRatio(Market.tradingRatio(book));
                }
                b.setFiveRange(fr);
                if (ins.isIndex()) {
                    for (StockTradeProPuf.OrderType t : StockTradeProPuf.OrderType.values()) {
                        StockTradeProPuf.StockOrderInfo.Builder oi = StockTradeProPuf.StockOrderInfo.newBuilder().setOrderType(t);
                        for (Market.Row row : market.ranking(ins, t.name())) {
                            oi.addOrderRowInfo(StockTradeProPuf.StockOrderRowInfo.newBuilder()
                                    .setStockInfo(baseInfo(row.ins)).setClose(row.close).setScore(row.score));
                        }
                        b.addOrderInfo(oi);
                    }
                }
                return b.build().toByteArray();
            }
            case STOCK_MINUTE_API: {
                StockTradeProPuf.GetStockMinuteTradeReq r = StockTradeProPuf.GetStockMinuteTradeReq.parseFrom(body);
                Market.Instrument ins = instrument(r.getQueryInfo().getStockInfo());
                StockTradeProPuf.GetStockMinuteTradeResp.Builder b = StockTradeProPuf.GetStockMinuteTradeResp.newBuilder().setResponse(ok());
                if (ins != null && !market.dates(ins).isEmpty()) {
                    List<String> dates = market.dates(ins);
                    String date = dates.get(dates.size() - 1);
                    String start = r.getQueryInfo().getStartTime(); // "yyyy-MM-dd HH:mm:ss", the app's last minute on
                    for (StockTradeProPuf.StockTradeInfo t : minutes(ins, date)) {
                        if (start.isEmpty() || (t.getDate() + " " + t.getTime()).compareTo(start) >= 0) b.addTradeList(t);
                    }
                }
                return b.build().toByteArray();
            }
            case QUERY_STOCK_FIVE_DAY_API: {
                StockTradeProPuf.GetStockFiveDayTradeReq r = StockTradeProPuf.GetStockFiveDayTradeReq.parseFrom(body);
                Market.Instrument ins = instrument(r.getQueryInfo().getStockInfo());
                StockTradeProPuf.GetStockFiveDayTradeResp.Builder b = StockTradeProPuf.GetStockFiveDayTradeResp.newBuilder().setResponse(ok());
                if (ins != null) {
                    List<String> dates = market.dates(ins);
                    for (String date : dates.subList(Math.max(0, dates.size() - 5), dates.size())) {
                        b.addFiveDayTradeList(StockTradeProPuf.FiveDayTrade.newBuilder().setDate(date).addAllTradeList(minutes(ins, date)));
                    }
                }
                return b.build().toByteArray();
            }
            case STOCK_DAY_API:
            case STOCK_WEEK_API:
            case STOCK_MONTH_API: {
                StockTradeProPuf.GetStockHistoryTradeReq r = StockTradeProPuf.GetStockHistoryTradeReq.parseFrom(body);
                StockTradeProPuf.QueryStockInfo q = r.getQueryInfo();
                Market.Instrument ins = instrument(q.getStockInfo());
                StockTradeProPuf.GetStockHistoryTradeResp.Builder b = StockTradeProPuf.GetStockHistoryTradeResp.newBuilder().setResponse(ok());
                if (ins != null) {
                    List<Market.Candle> series = api == ActionAPI.STOCK_DAY_API ? market.days(ins)
                            : api == ActionAPI.STOCK_WEEK_API ? market.weeks(ins) : market.months(ins);
                    int count = q.getPointCount() > 0 ? q.getPointCount() : 150;
                    List<Integer> picked = new ArrayList<>();
                    for (int i = 0; i < series.size(); i++) {
                        String d = series.get(i).date;
                        if (!q.getStartTime().isEmpty() && d.compareTo(q.getStartTime()) < 0) continue;
                        if (!q.getEndTime().isEmpty() && d.compareTo(q.getEndTime()) > 0) continue;
                        picked.add(i);
                    }
                    // with only a start time the first points after it, otherwise the last ones
                    if (!q.getStartTime().isEmpty() && q.getEndTime().isEmpty()) {
                        picked = picked.subList(0, Math.min(count, picked.size()));
                    } else {
                        picked = picked.subList(Math.max(0, picked.size() - count), picked.size());
                    }
                    for (int i : picked) {
                        Market.Candle c = series.get(i);
                        StockTradeProPuf.StockPriceInfo.Builder p = StockTradeProPuf.StockPriceInfo.newBuilder()
                                .setDay(c.date).setOpen(c.open).setHigh(c.high).setLow(c.low).setClose(c.close)
                                .setPrevClose(c.prevClose).setVolume(c.vol);
                        for (Map.Entry<String, Float> ma : Market.mas(series, i).entrySet()) {
                            p.addMaList(StockTradeProPuf.Ma.newBuilder().setKey(ma.getKey()).setValue(Market.num(ma.getValue())));
                        }
                        b.addPriceList(p);
                    }
                }
                return b.build().toByteArray();
            }
            default:
                return BaseAgreementProPuf.MiniResponse.newBuilder().setResponse(BaseAgreementProPuf.BaseResponse.newBuilder()
                        .setRetCode(ResultCode.HANDLE_FAIL).setRetMsg("not an app server action: " + api)).build().toByteArray();
        }
    }

    /** The code table: rows changed after the version the app holds ("0" = all). */
    private byte[] codeTable(StockCodeInfoProPuf.QueryStockBaseInfoReq r) {
        int since = 0;
        try {
            since = Integer.parseInt(r.getVersion().trim());
        } catch (NumberFormatException ignored) {
        }
        StockCodeInfoProPuf.QueryStockBaseInfoResp.Builder b = StockCodeInfoProPuf.QueryStockBaseInfoResp.newBuilder()
                .setResponse(ok()).setVersion(String.valueOf(market.codeVersion()));
        for (Market.Instrument ins : market.changedSince(since)) b.addInfos(baseInfo(ins));
        return b.build().toByteArray();
    }

    private Market.Instrument instrument(StockCodeInfoProPuf.StockBaseInfo si) {
        return si == null ? null : market.get(si.getExchange().name(), si.getStockCode());
    }

    static StockCodeInfoProPuf.StockBaseInfo baseInfo(Market.Instrument ins) {
        return StockCodeInfoProPuf.StockBaseInfo.newBuilder()
                .setStockCode(ins.code).setStockName(ins.name).setStockPingYinshort(ins.pinyin)
                .setExchange(StockCodeInfoProPuf.Exchange.valueOf(ins.market))
                .setStatus(StockCodeInfoProPuf.StockStatus.valueOf(ins.status))
                .setStockType(BaseAgreementProPuf.StockType.valueOf(ins.type)).build();
    }

    private StockTradeProPuf.StockTradeInfo trade(Market.Instrument ins) {
        Market.Quote q = market.quote(ins);
        StockTradeProPuf.StockTradeInfo.Builder b = StockTradeProPuf.StockTradeInfo.newBuilder()
                .setStock(baseInfo(ins)).setOpen(q.open).setHigh(q.high).setLow(q.low).setPrice(q.price)
                .setPrevClose(q.prevClose).setVol(q.vol).setAmount((float) q.amount).setDate(q.date).setTime(q.time)
                .setZd(Market.pct(Market.changePct(q))).setZdf(Market.pct(Market.changePct(q)))
                .setZde(Market.signed(q.price - q.prevClose)).setZf(Market.num(Market.amplitudePct(q)) + "%")
                .setReturnOne(Market.num(market.returnPct(ins, 5)) + "%")
                .setReturnFour(Market.num(market.returnPct(ins, 20)) + "%")
                .setAvgThirty(Market.num(market.avgAmount(ins, 30)));
        if (ins.isIndex()) {
            int[] br = market.breadth(ins);
            b.setRese(br[0]).setFlat(br[1]).setDown(br[2]);
        } else {
            b.setHsl(Market.num(Market.turnoverPct(q)) + "%")
                    .setSyl(ins.eps > 0 ? Market.num(q.price / ins.eps) : "--")
                    .setLtzsz(Market.num(q.price * ins.floatShares / 1e8));
        }
        return b.build();
    }

    /** The minutes of one day as the times chart reads them: price, minute volume, day high/low so far. */
    private List<StockTradeProPuf.StockTradeInfo> minutes(Market.Instrument ins, String date) {
        List<StockTradeProPuf.StockTradeInfo> out = new ArrayList<>();
        List<Market.Candle> days = market.days(ins);
        float prev = 0;
        for (Market.Candle d : days) if (d.date.equals(date)) prev = d.prevClose;
        StockCodeInfoProPuf.StockBaseInfo info = baseInfo(ins);
        float open = 0, high = 0, low = 0;
        for (Market.Bar bar : market.dayBars(ins, date)) {
            if (open == 0) { open = bar.open; high = bar.high; low = bar.low; }
            high = Math.max(high, bar.high);
            low = Math.min(low, bar.low);
            float chg = prev > 0 ? (bar.close - prev) / prev * 100 : 0;
            out.add(StockTradeProPuf.StockTradeInfo.newBuilder().setStock(info).setDate(bar.date).setTime(bar.time)
                    .setOpen(open).setHigh(high).setLow(low).setPrice(bar.close).setPrevClose(prev)
                    .setVol(bar.vol).setAmount((float) bar.amount)
                    .setZde(Market.signed(bar.close - prev)).setZdf(Market.pct(chg)).setZd(Market.pct(chg))
                    .setZf(Market.num(prev > 0 ? (high - low) / prev * 100 : 0) + "%").build());
        }
        return out;
    }
}
