package com.evritec.sifa.stubs;

import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TCP relay (port 6002, client tcp/TcpService). Frames are 0x7E ... 0x7E with
 * 0x7D 0x01 / 0x7D 0x02 escaping in between. From the client: heartbeat 7E 00 7E (answered
 * 7E 01 7E); type(2) ver(1) seq(2) len(2) body: 0x0001 authentication (32-byte user id + 32-byte
 * token, checked against the member server), 0x0002 stock subscription and 0x0005 discussion
 * subscription (SubscribeProPuf.SubscribeReq). To the client: type(2) seq(2) status-or-cluster(1)
 * len(2) payload: acks of 0x0001 / 0x0002 (status 1 = success; subscriptions of both kinds are
 * acked with type 0x0002 and their seq), pushes 0x0003 with clusters 1-6 (ResCluster1..6) for every
 * new minute of a subscribed stock (and a snapshot right after subscribing), and 0x0006 / 0x07
 * with a UserDiscuss for every new discussion of a stock subscribed with cluster "7".
 */
public final class Relay implements Market.Listener, MemberServer.DiscussListener {
    public static final int PORT = 6002;

    private final Market market;
    private final MemberServer members;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public Relay(Market market, MemberServer members) {
        this.market = market;
        this.members = members;
    }

    public void start(String bindHost) throws IOException {
        serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName(bindHost));
        market.addListener(this);
        members.addDiscussListener(this);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Session s = new Session(serverSocket.accept());
                        sessions.add(s);
                        Thread r = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                s.read();
                            }
                        }, "relay-session");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        if (!serverSocket.isClosed()) e.printStackTrace();
                    }
                }
            }
        }, "relay-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        market.removeListener(this);
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    /** Connected clients, for tests. */
    public List<Session> sessions() { return new ArrayList<>(sessions); }

    public final class Session {
        private final Socket socket;
        private final OutputStream out;
        public volatile String userId;
        public volatile boolean authenticated;
        public volatile SubscribeProPuf.SubscribeReq stocks, discussions;
        private int pushSeq;
        private long lastStamp;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void read() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = null;
                int b;
                while ((b = in.read()) >= 0) {
                    if (b == 0x7E) {
                        if (frame != null && frame.size() > 0) onFrame(unescape(frame.toByteArray()));
                        frame = new ByteArrayOutputStream(); // a closing marker also opens the next frame
                    } else if (frame != null) {
                        frame.write(b);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void onFrame(byte[] f) throws IOException {
            if (f.length == 1 && f[0] == 0x00) { // heartbeat
                sendRaw(new byte[]{0x7E, 0x01, 0x7E});
                return;
            }
            if (f.length < 7) return;
            int type = ((f[0] & 0xFF) << 8) | (f[1] & 0xFF);
            int seq = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
            int len = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
            byte[] body = Arrays.copyOfRange(f, 7, Math.min(f.length, 7 + len));
            if (type == 0x0001) {
                boolean ok = false;
                if (body.length == 64) {
                    String id = new String(body, 0, 32, "ISO-8859-1"), token = new String(body, 32, 32, "ISO-8859-1");
                    MemberServer.User u = members.user(id);
                    ok = u != null && u.token.equals(token);
                    if (ok) userId = id;
                }
                authenticated = ok;
                send(0x0001, seq, ok ? 1 : 0, new byte[0]);
            } else if (type == 0x0002 || type == 0x0005) {
                SubscribeProPuf.SubscribeReq req;
                try {
                    req = SubscribeProPuf.SubscribeReq.parseFrom(body);
                } catch (IOException e) {
                    send(0x0002, seq, 0, new byte[0]);
                    return;
                }
                if (!authenticated) {
                    send(0x0002, seq, 0, new byte[0]);
                    return;
                }
                if (type == 0x0005) discussions = req;
                else stocks = req;
                send(0x0002, seq, 1, new byte[0]);
                if (type == 0x0002) {
                    for (SubscribeProPuf.StockBrief brief : req.getSpecificStockBriefsList()) {
                        Market.Instrument ins = market.get(brief.getMarketCode(), brief.getStockCode());
                        if (ins != null) push(ins, null);
                    }
                }
            }
        }

        /** Pushes what this session's subscription asks for about one instrument. */
        void push(Market.Instrument ins, Market.Bar bar) throws IOException {
            SubscribeProPuf.SubscribeReq req = stocks;
            if (req == null) return;
            Set<String> clusters = new HashSet<>(Arrays.asList(req.getClusterNumber().split("_")));
            boolean direct = false;
            Market.Instrument index = null;
            for (SubscribeProPuf.StockBrief b : req.getSpecificStockBriefsList()) {
                Market.Instrument s = market.get(b.getMarketCode(), b.getStockCode());
                if (s == ins) direct = true;
                if (s != null && s.isIndex() && (s == ins || market.members(s).contains(ins))) index = s;
            }
            boolean everything = req.getStockSelectMode() == SubscribeProPuf.StockSelectMode.MEX && req.getSpecificStockBriefsCount() == 0;
            if (direct || (everything && clusters.contains("1"))) {
                for (String c : clusters) {
                    if (c.equals("1")) send(0x0003, ++pushSeq, 1, cluster1(ins).toByteArray());
                    else if (c.equals("2")) send(0x0003, ++pushSeq, 2, cluster2(ins, true).toByteArray());
                    else if (c.equals("4")) send(0x0003, ++pushSeq, 4, cluster2(ins, false).toByteArray());
                    else if (c.equals("3") || c.equals("5")) send(0x0003, ++pushSeq, Integer.parseInt(c), cluster3(ins, req.getInterestedKlineType(), c.equals("3")));
                }
            }
            if (index != null && clusters.contains("6")) send(0x0003, ++pushSeq, 6, cluster6(index).toByteArray());
        }

        private synchronized long stamp() {
            lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
            return lastStamp;
        }

        private SubscribeProPuf.ResCluster1 cluster1(Market.Instrument ins) {
            Market.Quote q = market.quote(ins);
            return SubscribeProPuf.ResCluster1.newBuilder().setTimeStamp(stamp())
                    .addStockLatestPrices(SubscribeProPuf.StockLatestPrice.newBuilder().setStockBrief(brief(ins))
                            .setXianJia(q.price).setZhangDieE(Market.signed(q.price - q.prevClose)).setZhangFu(Market.pct(Market.changePct(q))))
                    .build();
        }

        private SubscribeProPuf.ResCluster2 cluster2(Market.Instrument ins, boolean withBook) {
            Market.Quote q = market.quote(ins);
            SubscribeProPuf.ResCluster2.Builder b = SubscribeProPuf.ResCluster2.newBuilder().setTimeStamp(stamp())
                    .setStockBrief(brief(ins)).setFenZhongChenJiaoLiang(q.lastMinuteVol).setDate(q.date).setTime(q.time);
            if (ins.isIndex()) b.setIndexSummary(indexSummary(ins, q));
            else b.setStockSummary(stockSummary(ins, q));
            if (withBook) b.addAllStockLiveBid(bids(ins)); // cluster 4: the same without the book
            return b.build();
        }

        private byte[] cluster3(Market.Instrument ins, SubscribeProPuf.KlineType kt, boolean withBook) {
            Market.Quote q = market.quote(ins);
            List<Market.Candle> series = kt == SubscribeProPuf.KlineType.WEEK ? market.weeks(ins)
                    : kt == SubscribeProPuf.KlineType.MONTH ? market.months(ins) : market.days(ins);
            if (series.isEmpty()) return new byte[0];
            int last = series.size() - 1;
            Market.Candle c = series.get(last);
            Market.Quote k = new Market.Quote();
            k.ins = ins; k.open = c.open; k.high = c.high; k.low = c.low; k.price = c.close; k.prevClose = c.prevClose;
            k.vol = c.vol; k.amount = c.amount;
            List<SubscribeProPuf.MaValue> mas = new ArrayList<>();
            for (Map.Entry<String, Float> e : Market.mas(series, last).entrySet()) {
                mas.add(SubscribeProPuf.MaValue.newBuilder().setKey(e.getKey()).setValue(Market.num(e.getValue())).build());
            }
            if (withBook) {
                SubscribeProPuf.ResCluster3.Builder b = SubscribeProPuf.ResCluster3.newBuilder().setTimeStamp(stamp())
                        .setStockBrief(brief(ins)).setKlineType(kt).addAllMaValues(mas).setDate(c.date).addAllStockLiveBid(bids(ins));
                if (ins.isIndex()) b.setTodayIndexSummary(indexSummary(ins, q)).setIndexSummary(indexSummary(ins, k));
                else b.setTodayStockSummary(stockSummary(ins, q)).setStockSummary(stockSummary(ins, k));
                return b.build().toByteArray();
            }
            SubscribeProPuf.ResCluster5.Builder b = SubscribeProPuf.ResCluster5.newBuilder().setTimeStamp(stamp())
                    .setStockBrief(brief(ins)).setKlineType(kt).addAllMaValues(mas).setDate(c.date);
            if (ins.isIndex()) b.setTodayIndexSummary(indexSummary(ins, q)).setIndexSummary(indexSummary(ins, k));
            else b.setTodayStockSummary(stockSummary(ins, q)).setStockSummary(stockSummary(ins, k));
            return b.build().toByteArray();
        }

        private SubscribeProPuf.ResCluster6 cluster6(Market.Instrument index) {
            SubscribeProPuf.ResCluster6.Builder b = SubscribeProPuf.ResCluster6.newBuilder().setTimeStamp(stamp()).setStockBrief(brief(index));
            for (SubscribeProPuf.SortType t : SubscribeProPuf.SortType.values()) {
                SubscribeProPuf.StockSortInfo.Builder si = SubscribeProPuf.StockSortInfo.newBuilder().setSortType(t);
                for (Market.Row r : market.ranking(index, t.name())) {
                    si.addStockSortRowInfo(SubscribeProPuf.StockSortRowInfo.newBuilder().setStockBrief(brief(r.ins)).setClose(r.close).setScore(r.score));
                }
                b.addStockSortInfo(si);
            }
            return b.build();
        }

        private List<SubscribeProPuf.StockLiveBid> bids(Market.Instrument ins) {
            List<SubscribeProPuf.StockLiveBid> list = new ArrayList<>();
            float[][] book = market.book(ins);
            if (book == null) return list;
            for (int i = 0; i < 5; i++) {
                list.add(SubscribeProPuf.StockLiveBid.newBuilder().setBuyPrices(book[0][i]).setBuyVols((long) book[1][i])
                        .setSellPrices(book[2][i]).setSellVols((long) book[3][i]).build());
            }
            return list;
        }

        void pushDiscuss(MemberProPuf.UserDiscuss d, String stockKey) throws IOException {
            SubscribeProPuf.SubscribeReq req = discussions;
            if (req == null) return;
            for (SubscribeProPuf.StockBrief b : req.getSpecificStockBriefsList()) {
                Market.Instrument s = market.get(b.getMarketCode(), b.getStockCode());
                if (s != null && s.key().equals(stockKey)) {
                    send(0x0006, ++pushSeq, 7, d.toByteArray());
                    return;
                }
            }
        }

        /** 7E type(2) seq(2) status(1) len(2) payload 7E, escaped between the markers. */
        void send(int type, int seq, int status, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(type >> 8); f.write(type);
            f.write(seq >> 8); f.write(seq);
            f.write(status);
            f.write(payload.length >> 8); f.write(payload.length);
            f.write(payload);
            byte[] inner = escape(f.toByteArray());
            byte[] all = new byte[inner.length + 2];
            all[0] = 0x7E;
            System.arraycopy(inner, 0, all, 1, inner.length);
            all[all.length - 1] = 0x7E;
            sendRaw(all);
        }

        private void sendRaw(byte[] b) throws IOException {
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }
    }

    @Override
    public void minuteAdded(Market.Instrument ins, Market.Bar bar) {
        for (Session s : sessions) {
            try {
                if (s.authenticated) s.push(ins, bar);
            } catch (IOException e) {
                s.close();
            }
        }
    }

    @Override
    public void discussAdded(MemberServer.Discuss d, MemberProPuf.UserDiscuss message) {
        for (Session s : sessions) {
            try {
                if (s.authenticated) s.pushDiscuss(message, d.stockKey);
            } catch (IOException e) {
                s.close();
            }
        }
    }

    SubscribeProPuf.StockBrief brief(Market.Instrument ins) {
        return SubscribeProPuf.StockBrief.newBuilder().setStockCode(ins.code).setMarketCode(ins.market)
                .setStockClass(ins.isIndex() ? SubscribeProPuf.StockClass.INDEX : SubscribeProPuf.StockClass.STOCK)
                .setCondition(SubscribeProPuf.StockCondition.valueOf(ins.status.toUpperCase()))
                .build();
    }

    private SubscribeProPuf.StockSummary stockSummary(Market.Instrument ins, Market.Quote q) {
        return SubscribeProPuf.StockSummary.newBuilder().setXianJia(q.price).setZhangDie(Market.signed(q.price - q.prevClose))
                .setZhangFu(Market.pct(Market.changePct(q))).setZuiGao(q.high).setZuiDi(q.low).setJinKai(q.open)
                .setZuoShou(q.prevClose).setZongChenJiaoLiang(q.vol).setZongChenJiaoE((float) q.amount)
                .setHuanShouLv(Market.num(Market.turnoverPct(q)) + "%").setZhenFu(Market.num(Market.amplitudePct(q)) + "%")
                .setShiYinLv(ins.eps > 0 ? Market.num(q.price / ins.eps) : "--")
                .setShiZhi(Market.num(q.price * ins.floatShares / 1e8)).build();
    }

    private SubscribeProPuf.IndexSummary indexSummary(Market.Instrument ins, Market.Quote q) {
        int[] br = market.breadth(ins);
        return SubscribeProPuf.IndexSummary.newBuilder().setXianJia(q.price).setZhangDie(Market.signed(q.price - q.prevClose))
                .setZhangFu(Market.pct(Market.changePct(q))).setZuiGao(q.high).setZuiDi(q.low).setJinKai(q.open)
                .setZuoShou(q.prevClose).setZongChenJiaoLiang(q.vol).setZongChenJiaoE((float) q.amount)
                .setSanShiRiJunLiang(Market.num(market.avgAmount(ins, 30))).setZhenFu(Market.num(Market.amplitudePct(q)) + "%")
                .setYiZhouHuiBao(Market.num(market.returnPct(ins, 5)) + "%").setSiZhouHuiBao(Market.num(market.returnPct(ins, 20)) + "%")
                .setZhangJiaShu(br[0]).setPinJunShu(br[1]).setXiaDieShu(br[2]).build();
    }

    static byte[] escape(byte[] in) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte b : in) {
            if (b == 0x7D) { o.write(0x7D); o.write(0x01); }
            else if (b == 0x7E) { o.write(0x7D); o.write(0x02); }
            else o.write(b);
        }
        return o.toByteArray();
    }

    static byte[] unescape(byte[] in) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == 0x7D && i + 1 < in.length && (in[i + 1] == 0x01 || in[i + 1] == 0x02)) {
                o.write(in[i + 1] == 0x01 ? 0x7D : 0x7E);
                i++;
            } else {
                o.write(in[i]);
            }
        }
        return o.toByteArray();
    }
}
