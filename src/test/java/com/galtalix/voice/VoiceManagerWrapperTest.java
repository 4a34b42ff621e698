/*
 * Exercises VoiceManagerWrapper's static calls for recording, posting, querying and destroying
 * voice files, and reads each asynchronous answer from the Lua calls logged under
 * Cocos2dxLuaJavaBridge.TAG. One manager, created in the first @Before over a temporary root,
 * serves every test; name order puts voicesFolderGoesOnDestroy last. Voice files are written by
 * hand under root/voices, with their duration registered with ShadowMediaPlayer, in place of a
 * device recorder. Servers are either a VoiceServer on a free port or a JDK HttpServer that gives
 * a fixed answer.
 */
package com.galtalix.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.galtalix.voiceserver.VoiceServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xxtea.XXTEA;

/** The manager is created once per process, so the tests share it and destroy comes last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceManagerWrapperTest {
    /**
     * The same key goes to the manager, to every VoiceServer, and to the XXTEA encryption of a
     * hand-made reply.
     */
    private static final String KEY = "mxm-voice-key";
    /**
     * Static so it survives across test instances, since JUnit builds a new instance for each
     * test; it is null only before the first test.
     */
    private static File root;
    private AppActivity activity;

    @Before
    public void startApp() throws IOException {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The manager is created only once, because a second create throws AssertionError, as
        // voicesFolderGoesOnDestroy checks.
        if (root == null) {
            root = Files.createTempDirectory("voice-root").toFile();
            VoiceManagerWrapper.create(KEY, root.getPath());
        }
    }

    /** Waits for Lua to be told func, and gives its param. */
    private static String awaitLua(String func) throws InterruptedException {
        // Polls at most 200 times with a 50 ms sleep, so it waits about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            // Idling the main looper first runs callbacks posted to it, so their Lua calls are
            // logged before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // A logged call looks like "onStopped(3200,/path)": cutting off func plus "(" and the
            // final ")" leaves "3200,/path". The latest matching call wins, so a name reused by an
            // earlier call still gives its newest answer.
            List<String> calls = ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).stream()
                    .map(log -> log.msg).filter(msg -> msg.startsWith(func + "(")).collect(Collectors.toList());
            if (!calls.isEmpty()) {
                String call = calls.get(calls.size() - 1);
                return call.substring(func.length() + 1, call.length() - 1);
            }
            Thread.sleep(50);
        }
        throw new AssertionError(func + " was not called");
    }

    /** Writes the file that the device's recorder would write, with its duration. */
    private File voiceFile(String name, byte[] data, int duration) throws IOException {
        // Needs the voices folder to exist under root already, or Files.write throws.
        File file = new File(root, "voices/" + name);
        Files.write(file.toPath(), data);
        // The data source is the file path as a URI, so the media player shadow reports duration
        // for exactly this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    /** Posts voice to a server that answers every post with body, and gives what onFailed is told. */
    private static String postAnsweredWith(byte[] body, File voice, String onFailed) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the answer is sent, and the content length
            // is fixed to body.length.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The caller passes a different onFailed name for each use, so awaitLua waits for this
            // call's answer and not an earlier one.
            VoiceManagerWrapper.postVoice("http://127.0.0.1:" + server.getAddress().getPort(), voice.getPath(), "onPosted", onFailed);
            return awaitLua(onFailed);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postThenQueryVoice() throws Exception {
        VoiceServer server = new VoiceServer(0, KEY);
        try {
            String url = "http://127.0.0.1:" + server.getPort();
            File voice = voiceFile("posted.mp4", "a recorded voice".getBytes(), 3200);
            VoiceManagerWrapper.postVoice(url + "/upload", voice.getPath(), "onPosted", "onPostFailed");
            // onPosted is given "date,id": the first part is checked to be eight digits, and both
            // parts are passed back to the query.
            String[] dateId = awaitLua("onPosted").split(",");
            assertTrue(dateId[0].matches("\\d{8}"));

            // The cache file does not exist yet; registering its duration ahead lets the player
            // report 3200 once the query writes it.
            File cache = new File(root, "voices/cached.mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(cache.getPath())),
                    new ShadowMediaPlayer.MediaInfo(3200, 0));
            VoiceManagerWrapper.queryVoice(url + "/query", dateId[0], dateId[1], "cached.mp4", "onQueried", "onQueryFailed");
            // The query downloads the posted bytes into the cache and answers "duration,path".
            assertEquals("3200," + cache.getPath(), awaitLua("onQueried"));
            assertArrayEquals("a recorded voice".getBytes(), Files.readAllBytes(cache.toPath()));

            // The cache name lies inside a folder the test never creates, so the answer is
            // expected at onCacheFailed.
            VoiceManagerWrapper.queryVoice(url + "/query", dateId[0], dateId[1], "missing/cached.mp4", "onQueried", "onCacheFailed");
            awaitLua("onCacheFailed");
        } finally {
            server.stop();
        }
    }

    @Test
    public void recordStopAndCancel() throws Exception {
        VoiceManagerWrapper.startRecording("recorded.mp4", "onRecordFailed");
        File voice = voiceFile("recorded.mp4", new byte[] {1, 2, 3}, 3200);
        VoiceManagerWrapper.stopRecording("onStopped", "onStopFailed");
        assertEquals("3200," + voice.getPath(), awaitLua("onStopped"));

        // No duration is registered for this file, so the answer carries 0 as the duration.
        VoiceManagerWrapper.startRecording("unplayable.mp4", "onRecordFailed");
        File unplayable = new File(root, "voices/unplayable.mp4");
        Files.write(unplayable.toPath(), new byte[] {1, 2, 3});
        VoiceManagerWrapper.stopRecording("onUnplayableStopped", "onStopFailed");
        assertEquals("0," + unplayable.getPath(), awaitLua("onUnplayableStopped"));

        // No recording is running any more, so stopping calls the failure callback with an empty
        // param.
        VoiceManagerWrapper.stopRecording("onStopped", "onStopFailed");
        assertEquals("", awaitLua("onStopFailed"));

        VoiceManagerWrapper.startRecording("cancelled.mp4", "onRecordFailed");
        File cancelled = voiceFile("cancelled.mp4", new byte[] {1, 2, 3}, 1000);
        // Cancelling answers with an empty param and deletes the recorded file.
        VoiceManagerWrapper.cancelRecording("onCancelled");
        assertEquals("", awaitLua("onCancelled"));
        assertFalse(cancelled.exists());
    }

    @Test
    public void silentFirstSecondIsDeniedAccess() throws Exception {
        VoiceManagerWrapper.startRecording("silent.mp4", "onRecordFailed");
        File voice = voiceFile("silent.mp4", new byte[] {0, 0, 0}, 1000);
        // All-zero bytes over the first second are answered with RECORDER_DENY_ACCESS.
        assertEquals(Integer.toString(VoiceManager.RECORDER_DENY_ACCESS), awaitLua("onRecordFailed"));
        // The file is deleted asynchronously, so this waits up to 100 × 20 ms = 2 seconds for it
        // to go.
        for (int i = 0; i < 100 && voice.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(voice.exists());
    }

    @Test
    public void unknownVoiceAndDeadServerReachTheFailureCallbacks() throws Exception {
        VoiceServer server = new VoiceServer(0, KEY);
        try {
            // The id "404" is unknown to the new server, which answers "Not Found".
            VoiceManagerWrapper.queryVoice("http://127.0.0.1:" + server.getPort() + "/query", "20260101", "404",
                    "unknown.mp4", "onQueried", "onQueryFailed");
            assertEquals("Not Found", awaitLua("onQueryFailed"));
        } finally {
            server.stop();
        }

        int deadPort;
        // Opening and closing a ServerSocket yields a loopback port on which nothing listens, so
        // the post is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        File voice = voiceFile("unsent.mp4", new byte[] {1, 2, 3}, 1000);
        VoiceManagerWrapper.postVoice("http://127.0.0.1:" + deadPort + "/upload", voice.getPath(), "onPosted", "onPostFailed");
        awaitLua("onPostFailed");

        // This file is never written, so reading it fails and onUnreadable is called.
        VoiceManagerWrapper.postVoice("http://127.0.0.1:" + deadPort + "/upload", new File(root, "voices/none.mp4").getPath(),
                "onPosted", "onUnreadable");
        awaitLua("onUnreadable");

        // Builds a zlib-compressed JSON ack and keeps only its first half, so decompressing it
        // fails even after decryption succeeds.
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write("{\"md5\":\"\",\"date\":\"20260101\",\"id\":\"1\"}".getBytes());
        }
        byte[] truncated = Arrays.copyOf(zlib.toByteArray(), zlib.size() / 2);
        // Both a truncated but properly encrypted reply and an unencrypted one end in the same
        // parse error message.
        assertEquals("Parse http ack data error !", postAnsweredWith(XXTEA.encrypt(truncated, KEY), voice, "onTruncated"));
        assertEquals("Parse http ack data error !", postAnsweredWith("not encrypted".getBytes(), voice, "onUndecryptable"));
    }

    @Test
    public void voicesFolderGoesOnDestroy() {
        // The manager already exists, so create throws; destroy then removes the voices folder
        // under root.
        assertThrows(AssertionError.class, () -> VoiceManagerWrapper.create(KEY, root.getPath()));
        VoiceManagerWrapper.destroy();
        assertFalse(new File(root, "voices").exists());
    }
}
