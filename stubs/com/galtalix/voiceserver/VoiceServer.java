/*
 * Stand-in for the game's voice server, which is not part of this project: an HTTP server on a
 * loopback port that speaks the protocol VoiceManager expects, with the game's XXTEA key.
 * - POST /upload: stores the body under a new id and the day's date (yyyyMMdd), and answers
 *   XXTEA(zlib({"md5": lower-case hex md5 of the body, "date", "id"})).
 * - POST /query, body XXTEA({"date", "id"}): answers the stored voice, or 404.
 * Start it with: mvn -B compile exec:java -Dexec.classpathScope=compile
 *   -Dexec.mainClass=com.galtalix.voiceserver.VoiceServer -Dexec.args="PORT KEY"
 */
package com.galtalix.voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xxtea.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

public class VoiceServer {
    private final HttpServer server;
    private final String key;
    private final Map<String, byte[]> voices = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    /** Starts serving on the loopback port given; 0 takes a free one. */
    public VoiceServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/query", this::query);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VoiceServer server = new VoiceServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("voice server on http://127.0.0.1:" + server.getPort() + "/upload and /query");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] voice = exchange.getRequestBody().readAllBytes();
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String id = Integer.toString(lastId.incrementAndGet());
        voices.put(date + "/" + id, voice);
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            JSONObject json = new JSONObject().put("md5", md5(voice)).put("date", date).put("id", id);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, XXTEA.encrypt(zlib.toByteArray(), key));
    }

    private void query(HttpExchange exchange) throws IOException {
        byte[] request = XXTEA.decrypt(exchange.getRequestBody().readAllBytes(), key);
        byte[] voice = null;
        if (request != null) {
            try {
                JSONObject json = new JSONObject(new String(request, StandardCharsets.UTF_8));
                voice = voices.get(json.getString("date") + "/" + json.getString("id"));
            } catch (JSONException e) {
                // an unreadable query finds no voice
            }
        }
        if (voice == null) {
            reply(exchange, 404, "no such voice".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, voice);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
