package com.evritec.sifa.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the market data behind the app server and the TCP relay. Everything is computed
 * from the minute bars of one file (stubs/server/market.csv, or the file named by the system
 * property "sifa.market"): days from minutes, weeks and months from days, quotes from the latest
 * minute, the five-level book from the last price, index breadth and rankings from the stocks.
 * {@link #addMinute} appends a minute and tells the listeners (the relay pushes it).
 */
public final class Market {

    public static final class Instrument {
        public final String market, code, name, pinyin, type;
        public volatile String status;
        final long floatShares;
        final float eps;
        final List<Bar> bars = new ArrayList<>();
        int rowVersion = 1;

        Instrument(String market, String code, String name, String pinyin, String type, String status,
                   long floatShares, float eps) {
            this.market = market; this.code = code; this.name = name; this.pinyin = pinyin;
            this.type = type; this.status = status; this.floatShares = floatShares; this.eps = eps;
        }

        public String key() { return market + code; }
        public boolean isIndex() { return "INDEX".equals(type); }
        public boolean isSuspended() { return !"normal".equals(status); }
    }

    public static final class Bar {
        public final String date, time; // yyyy-MM-dd, HH:mm:ss
        public final float open, high, low, close;
        public final long vol;          // lots
        public final double amount;     // yuan

        Bar(String date, String time, float open, float high, float low, float close, long vol, double amount) {
            this.date = date; this.time = time; this.open = open; this.high = high; this.low = low;
            this.close = close; this.vol = vol; this.amount = amount;
        }
    }

    /** One K-line point (day, week or month); date is the last trading day it covers. */
    public static final class Candle {
        public String date;
        public float open, high, low, close, prevClose;
        public long vol;
        public double amount;
    }

    /** The latest state of one instrument. */
    public static final class Quote {
        public Instrument ins;
        public String date, time;
        public float open, high, low, price, prevClose;
        public long vol, lastMinuteVol;
        public double amount;
    }

    public static final class Row {
        public final Instrument ins;
        public final float close;
        /** in percent, rounded to two decimals */
        public final double score;

        Row(Instrument ins, float close, double score) { this.ins = ins; this.close = close; this.score = score; }
    }

    public interface Listener {
        void minuteAdded(Instrument ins, Bar bar);
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private String clockDate = "", clockTime = "";
    private int codeVersion = 1;

    public static Market load() throws Exception {
        String path = System.getProperty("sifa.market");
        InputStream in;
        if (path != null) {
            in = new FileInputStream(path);
        } else if (new File("stubs/server/market.csv").exists()) {
            in = new FileInputStream("stubs/server/market.csv");
        } else {
            in = Market.class.getResourceAsStream("/market.csv");
            if (in == null) {
                throw new IllegalStateException("market.csv not found (set -Dsifa.market=path)");
            }
        }
        Market m = new Market();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] f = line.split(",");
                if (line.startsWith("#stock,")) {
                    Instrument ins = new Instrument(f[1], f[2], f[3], f[4], f[5], f[6],
                            Long.parseLong(f[7]), Float.parseFloat(f[8]));
                    m.instruments.put(ins.key(), ins);
                } else if (!line.startsWith("#")) {
                    Instrument ins = m.instruments.get(f[0]);
                    if (ins == null) throw new IllegalStateException("unknown code " + f[0]);
                    String time = f[2].length() == 5 ? f[2] + ":00" : f[2];
                    Bar b = new Bar(f[1], time, Float.parseFloat(f[3]), Float.parseFloat(f[4]),
                            Float.parseFloat(f[5]), Float.parseFloat(f[6]), Long.parseLong(f[7]), Double.parseDouble(f[8]));
                    ins.bars.add(b);
                    m.advanceClock(b.date, b.time);
                }
            }
        }
        return m;
    }

    private void advanceClock(String date, String time) {
        if ((date + time).compareTo(clockDate + clockTime) > 0) {
            clockDate = date;
            clockTime = time;
        }
    }

    public void addListener(Listener l) { listeners.add(l); }
    public void removeListener(Listener l) { listeners.remove(l); }

    public synchronized List<Instrument> instruments() { return new ArrayList<>(instruments.values()); }

    public synchronized Instrument get(String market, String code) {
        return market == null || code == null ? null : instruments.get(market.toUpperCase(Locale.ROOT) + code);
    }

    /** "SH600123", or a bare code when it names one instrument only. */
    public synchronized Instrument find(String key) {
        Instrument ins = instruments.get(key.toUpperCase(Locale.ROOT));
        if (ins != null) return ins;
        Instrument found = null;
        for (Instrument i : instruments.values()) {
            if (i.code.equals(key)) {
                if (found != null) throw new IllegalArgumentException("ambiguous code " + key + ", use SH/SZ prefix");
                found = i;
            }
        }
        return found;
    }

    public synchronized String clockDate() { return clockDate; }
    public synchronized String clockTime() { return clockTime; }

    /* ------------------------------------------------------------ the code table ---------- */

    public synchronized int codeVersion() { return codeVersion; }

    /** Instruments changed after the given version of the code table. */
    public synchronized List<Instrument> changedSince(int version) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument i : instruments.values()) {
            if (i.rowVersion > version) list.add(i);
        }
        return list;
    }

    /** Sets "normal", "suspended" or "delist"; the code table gets a new version. */
    public synchronized void setStatus(String key, String status) {
        Instrument ins = require(key);
        ins.status = status;
        ins.rowVersion = ++codeVersion;
    }

    private Instrument require(String key) {
        Instrument ins = find(key);
        if (ins == null) throw new IllegalArgumentException("unknown stock " + key);
        return ins;
    }

    /* ----------------------------------------------------------- new minutes -------------- */

    public Bar addMinute(String key, float price) {
        return addMinute(key, price, -1);
    }

    /**
     * Appends the next trading minute of one instrument closing at the given price (opening at the
     * last close) and tells the listeners. Instruments that already have the market's latest minute
     * move the market clock on by one minute; the others catch up to it.
     */
    public Bar addMinute(String key, float price, long vol) {
        Instrument ins;
        Bar bar;
        synchronized (this) {
            ins = require(key);
            if (ins.isSuspended()) throw new IllegalStateException(ins.key() + " is " + ins.status);
            if (price <= 0) throw new IllegalArgumentException("price must be > 0");
            Bar last = ins.bars.isEmpty() ? null : ins.bars.get(ins.bars.size() - 1);
            if (last != null && (last.date + last.time).compareTo(clockDate + clockTime) >= 0) {
                String[] next = nextMinute(clockDate, clockTime);
                clockDate = next[0];
                clockTime = next[1];
            }
            float open = last == null ? price : last.close;
            if (vol < 0) {
                long sum = 0;
                int n = 0;
                for (int i = ins.bars.size() - 1; i >= 0 && n < 10; i--, n++) sum += ins.bars.get(i).vol;
                vol = n == 0 ? 100 : Math.max(1, sum / n);
            }
            double amount = vol * 100.0 * (open + price) / 2;
            bar = new Bar(clockDate, clockTime, open, Math.max(open, price), Math.min(open, price), price, vol, amount);
            ins.bars.add(bar);
        }
        for (Listener l : listeners) {
            try {
                l.minuteAdded(ins, bar);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return bar;
    }

    static String[] nextMinute(String date, String time) {
        int h = Integer.parseInt(time.substring(0, 2)), m = Integer.parseInt(time.substring(3, 5));
        int t = h * 60 + m + 1;
        if (t > 11 * 60 + 30 && t < 13 * 60) t = 13 * 60;
        if (t > 15 * 60) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                Calendar c = Calendar.getInstance();
                c.setTime(f.parse(date));
                do {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
                date = f.format(c.getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            t = 9 * 60 + 30;
        }
        return new String[]{date, String.format(Locale.ROOT, "%02d:%02d:00", t / 60, t % 60)};
    }

    /* ------------------------------------------------------------- reading ---------------- */

    public synchronized List<Bar> bars(Instrument ins) { return new ArrayList<>(ins.bars); }

    /** The minutes of one day, in order. */
    public synchronized List<Bar> dayBars(Instrument ins, String date) {
        List<Bar> list = new ArrayList<>();
        for (Bar b : ins.bars) if (b.date.equals(date)) list.add(b);
        return list;
    }

    /** The trading days of an instrument, oldest first. */
    public synchronized List<String> dates(Instrument ins) {
        List<String> list = new ArrayList<>();
        for (Bar b : ins.bars) if (list.isEmpty() || !list.get(list.size() - 1).equals(b.date)) list.add(b.date);
        return list;
    }

    /** Day K-lines from the minutes. */
    public synchronized List<Candle> days(Instrument ins) {
        List<Candle> days = new ArrayList<>();
        Candle c = null;
        for (Bar b : ins.bars) {
            if (c == null || !c.date.equals(b.date)) {
                float prev = c == null ? b.open : c.close;
                c = new Candle();
                c.date = b.date; c.open = b.open; c.high = b.high; c.low = b.low; c.prevClose = prev;
                days.add(c);
            }
            c.high = Math.max(c.high, b.high);
            c.low = Math.min(c.low, b.low);
            c.close = b.close;
            c.vol += b.vol;
            c.amount += b.amount;
        }
        return days;
    }

    public List<Candle> weeks(Instrument ins) { return group(days(ins), true); }

    public List<Candle> months(Instrument ins) { return group(days(ins), false); }

    private static List<Candle> group(List<Candle> days, boolean byWeek) {
        List<Candle> out = new ArrayList<>();
        String lastKey = null;
        Candle g = null;
        for (Candle d : days) {
            String key = byWeek ? weekKey(d.date) : d.date.substring(0, 7);
            if (g == null || !key.equals(lastKey)) {
                g = new Candle();
                g.open = d.open; g.high = d.high; g.low = d.low; g.prevClose = d.prevClose;
                out.add(g);
                lastKey = key;
            }
            g.date = d.date;
            g.high = Math.max(g.high, d.high);
            g.low = Math.min(g.low, d.low);
            g.close = d.close;
            g.vol += d.vol;
            g.amount += d.amount;
        }
        return out;
    }

    private static String weekKey(String date) {
        try {
            Calendar c = Calendar.getInstance(Locale.ROOT);
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setMinimalDaysInFirstWeek(4);
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
            return c.getWeekYear() + "-" + c.get(Calendar.WEEK_OF_YEAR);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moving averages of the closes, present once enough points exist. */
    public static Map<String, Float> mas(List<Candle> series, int index) {
        Map<String, Float> m = new LinkedHashMap<>();
        for (int n : new int[]{5, 10, 20, 60}) {
            if (index + 1 >= n) {
                float sum = 0;
                for (int i = index - n + 1; i <= index; i++) sum += series.get(i).close;
                m.put("MA" + n, sum / n);
            }
        }
        return m;
    }

    public synchronized Quote quote(Instrument ins) {
        Quote q = new Quote();
        q.ins = ins;
        List<Candle> days = days(ins);
        Candle d = days.isEmpty() ? null : days.get(days.size() - 1);
        if (ins.isSuspended() || d == null) {
            float last = d == null ? 0 : d.close;
            q.date = clockDate;
            q.time = clockTime;
            q.price = last;
            q.prevClose = last;
            return q;
        }
        Bar last = ins.bars.get(ins.bars.size() - 1);
        q.date = last.date; q.time = last.time;
        q.open = d.open; q.high = d.high; q.low = d.low; q.price = d.close; q.prevClose = d.prevClose;
        q.vol = d.vol; q.amount = d.amount; q.lastMinuteVol = last.vol;
        return q;
    }

    public static float changePct(Quote q) {
        return q.prevClose > 0 && q.price > 0 ? (q.price - q.prevClose) / q.prevClose * 100 : 0;
    }

    public static float amplitudePct(Quote q) {
        return q.prevClose > 0 && q.high > 0 ? (q.high - q.low) / q.prevClose * 100 : 0;
    }

    /** Turnover of the day in percent of the float. */
    public static float turnoverPct(Quote q) {
        return q.ins.floatShares > 0 ? q.vol * 100f / q.ins.floatShares * 100 : 0;
    }

    /** Return over the last n trading days in percent (fewer when the history is shorter). */
    public synchronized float returnPct(Instrument ins, int n) {
        List<Candle> days = days(ins);
        if (days.isEmpty()) return 0;
        Candle last = days.get(days.size() - 1);
        Candle first = days.get(Math.max(0, days.size() - n));
        float base = first.prevClose;
        return base > 0 ? (last.close - base) / base * 100 : 0;
    }

    /** Average daily amount over the last n trading days. */
    public synchronized double avgAmount(Instrument ins, int n) {
        List<Candle> days = days(ins);
        double sum = 0;
        int k = 0;
        for (int i = days.size() - 1; i >= 0 && k < n; i--, k++) sum += days.get(i).amount;
        return k == 0 ? 0 : sum / k;
    }

    /** The stocks an index is made of: SH000001 the SH stocks, SZ399006 the 300 board, SZ399001 the SZ stocks. */
    public synchronized List<Instrument> members(Instrument index) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument i : instruments.values()) {
            if (i.isIndex() || !i.market.equals(index.market)) continue;
            if (index.code.equals("399006") && !i.code.startsWith("300")) continue;
            list.add(i);
        }
        return list;
    }

    /** Rising, flat and falling members of an index. */
    public synchronized int[] breadth(Instrument index) {
        int[] r = new int[3];
        for (Instrument i : members(index)) {
            Quote q = quote(i);
            if (i.isSuspended() || q.price == q.prevClose) r[1]++;
            else if (q.price > q.prevClose) r[0]++;
            else r[2]++;
        }
        return r;
    }

    /** Price change of the last five minutes in percent. */
    public synchronized float fiveMinuteSpeed(Instrument ins) {
        if (ins.bars.isEmpty()) return 0;
        List<Bar> day = dayBars(ins, ins.bars.get(ins.bars.size() - 1).date);
        Bar last = day.get(day.size() - 1);
        float base = day.size() > 5 ? day.get(day.size() - 6).close : day.get(0).open;
        return base > 0 ? (last.close - base) / base * 100 : 0;
    }

    /** Members of an index ranked by five-minute rise ("RESE"), fall ("DOWN") or turnover ("HSL"). */
    public synchronized List<Row> ranking(Instrument index, final String type) {
        List<Row> rows = new ArrayList<>();
        for (Instrument i : members(index)) {
            if (i.isSuspended()) continue;
            Quote q = quote(i);
            float score = "HSL".equals(type) ? turnoverPct(q) : fiveMinuteSpeed(i);
            rows.add(new Row(i, q.price, Math.round(score * 100) / 100.0));
        }
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return "DOWN".equals(type) ? Double.compare(a.score, b.score) : Double.compare(b.score, a.score);
            }
        });
        return rows;
    }

    /** Five buy and five sell levels one tick apart around the last price; null for an index or a suspended stock. */
    public synchronized float[][] book(Instrument ins) {
        if (ins.isIndex() || ins.isSuspended() || ins.bars.isEmpty()) return null;
        Bar last = ins.bars.get(ins.bars.size() - 1);
        float[][] b = new float[4][5]; // buy prices, buy vols, sell prices, sell vols
        long seed = (ins.key() + last.date + last.time).hashCode();
        for (int i = 0; i < 5; i++) {
            b[0][i] = Math.round((last.close - 0.01f * (i + 1)) * 100) / 100f;
            b[2][i] = Math.round((last.close + 0.01f * i) * 100) / 100f;
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            b[1][i] = 10 + (int) ((seed >>> 33) % Math.max(20, last.vol));
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            b[3][i] = 10 + (int) ((seed >>> 33) % Math.max(20, last.vol));
        }
        return b;
    }

    /** (buy - sell) / (buy + sell) * 100 of a book. */
    public static float tradingRatio(float[][] book) {
        float buy = 0, sell = 0;
        for (int i = 0; i < 5; i++) { buy += book[1][i]; sell += book[3][i]; }
        return buy + sell == 0 ? 0 : (buy - sell) / (buy + sell) * 100;
    }

    static String signed(float v) { return String.format(Locale.ROOT, "%+.2f", v); }

    static String pct(float v) { return String.format(Locale.ROOT, "%+.2f%%", v); }

    static String num(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
