package com.evritec.sifa.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts and stops all server stand-ins on 127.0.0.1 (or the address of the system property
 * "sifa.host"): the member server (12010), the app server (9000), the TCP relay (6002) and the
 * WeChat OAuth / Qiniu storage stand-in (12030). From a test: {@code StandIns s = StandIns.start();}
 * then read or change their state (members(), app(), market(), relay(), web()) and
 * {@code s.stop()}. As a program it waits and reads console lines:
 * <pre>
 *   minute SH600123 12.55 [vol]   add a minute to a stock (the relay pushes it)
 *   code 13800000000              the pending verify code of a phone
 *   status SH601234 normal        change a stock's status (new code table version)
 *   update 1.1 FORCE [url]        what APP_UPDATE answers
 *   user 13800000000 pass123 nick add a registered user
 *   stock &lt;userId&gt; SH600123     add a stock to a user's list
 *   quit
 * </pre>
 */
public final class StandIns {
    private final Market market;
    private final WebStandIn web;
    private final MemberServer members;
    private final AppServer app;
    private final Relay relay;

    private StandIns(Market market, String host) {
        this.market = market;
        this.web = new WebStandIn(host);
        this.members = new MemberServer(market, web);
        this.app = new AppServer(market);
        this.relay = new Relay(market, members);
    }

    public static StandIns start() throws Exception {
        String host = System.getProperty("sifa.host", "127.0.0.1");
        StandIns s = new StandIns(Market.load(), host);
        try {
            s.web.start(host);
            s.members.start(host);
            s.app.start(host);
            s.relay.start(host);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        relay.stop();
        app.stop();
        members.stop();
        web.stop();
    }

    public Market market() { return market; }
    public MemberServer members() { return members; }
    public AppServer app() { return app; }
    public Relay relay() { return relay; }
    public WebStandIn web() { return web; }

    /** Shortcut for tests: the pending verify code of a phone. */
    public String lastCode(String phone) { return members.lastCode(phone); }

    /** Shortcut for tests: a new minute of a stock, pushed by the relay. */
    public Market.Bar addMinute(String code, float price) { return market.addMinute(code, price); }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("sifa.host") == null) System.setProperty("sifa.host", "127.0.0.1");
        final StandIns s = start();
        String host = System.getProperty("sifa.host");
        System.out.println("stand-ins on " + host + ": member " + MemberServer.PORT + ", app " + AppServer.PORT
                + ", relay " + Relay.PORT + ", WeChat/Qiniu " + WebStandIn.PORT + "; market at "
                + s.market.clockDate() + " " + s.market.clockTime() + ". Verify codes are printed here.");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                s.stop();
            }
        }));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] a = line.trim().split("\\s+");
            try {
                if (a[0].equals("quit")) break;
                else if (a[0].equals("minute")) {
                    Market.Bar b = s.market.addMinute(a[1], Float.parseFloat(a[2]), a.length > 3 ? Long.parseLong(a[3]) : -1);
                    System.out.println(a[1] + " " + b.date + " " + b.time + " close " + b.close);
                } else if (a[0].equals("code")) System.out.println(s.members.lastCode(a[1]));
                else if (a[0].equals("status")) s.market.setStatus(a[1], a[2]);
                else if (a[0].equals("update")) s.app.setUpdate(a[1], "", a.length > 3 ? a[3] : "", "FORCE".equals(a[2]));
                else if (a[0].equals("user")) System.out.println(s.members.addUser(a[1], a[2], a[3]).id);
                else if (a[0].equals("stock")) s.members.addUserStock(a[1], a[2]);
                else if (!a[0].isEmpty()) System.out.println("minute|code|status|update|user|stock|quit");
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        // without a console (stdin closed) keep serving
        if (line == null) Thread.currentThread().join();
        s.stop();
        System.exit(0);
    }
}
