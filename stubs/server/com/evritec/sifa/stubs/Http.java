package com.evritec.sifa.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** Small helpers shared by the HTTP stand-ins (com.sun.net.httpserver on 127.0.0.1). */
final class Http {
    private Http() {}

    interface Body {
        byte[] answer(byte[] request) throws Exception;
    }

    static HttpServer server(String bindHost, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        return s;
    }

    /** A POST endpoint taking and answering protobuf bytes. */
    static HttpHandler protobuf(final Body body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                        send(ex, 405, "text/plain", "POST only".getBytes("UTF-8"));
                        return;
                    }
                    byte[] out = body.answer(read(ex.getRequestBody()));
                    send(ex, 200, "application/x-protobuf", out);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        };
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
