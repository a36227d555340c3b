/*
 * Checks the download service against archives served over HTTP. Each test stores a zip under a
 * request path, calls download on the application and takes the service intent it started. It then
 * runs onHandleIntent directly on the test thread, so all work is done when it returns. Afterwards
 * it checks the files under data, the application's downloaded and in-progress records, the
 * billing listener callback, and the text of notification 137. The server is static: it is created
 * by the first setUp, reused by every test, and stopped once after the class.
 */
package com.jalsario.fishes.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.application.FishBillingListener;
import com.jalsario.fishes.pro.wallpaper.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the service on the intent FishApplication.download builds, against a local server at the
 * address scenes_url names, serving archives made here by their path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadServiceTest {

    private static final String ITEM = "scene_lagoon";
    /**
     * A concurrent map, because the server's handler reads it on the server's own thread while
     * tests write it on the test thread.
     */
    private static final Map<String, byte[]> archives = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer server;

    private FishApplication application;
    /**
     * JUnit makes a new instance for each test, so this starts false every time and only the
     * current test's listener can set it.
     */
    private boolean listenerTold;

    @Before
    public void setUp() throws IOException {
        application = FishApplication.getInstance();
        // Clearing before each test means a path stored by an earlier test answers 404 in a later
        // one.
        archives.clear();
        if (server == null) {
            // The server must listen on the exact port written in scenes_url so the service's
            // requests reach it.
            int port = new URL(application.getString(R.string.scenes_url)).getPort();
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", exchange -> {
                byte[] body = archives.get(exchange.getRequestURI().getPath());
                // A length of -1 sends a response with no body, so unknown paths get an empty 404.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            // Clearing the field lets a later setUp in the same JVM start a new server instead of
            // using a stopped one.
            server = null;
        }
    }

    @Test
    public void goodArchiveIsExtractedAndReported() throws Exception {
        // Two entries in two folders; both must come out under data with their folder paths kept.
        archives.put("/2/" + ITEM + ".zip", zip("lagoon/scene.xml", "lagoon_lowres/scene.xml"));

        download();

        assertTrue(new File(application.getFilesDir(), "data/lagoon/scene.xml").isFile());
        assertTrue(new File(application.getFilesDir(), "data/lagoon_lowres/scene.xml").isFile());
        assertEquals(Integer.valueOf(2), application.getDownloadedFiles().get(ITEM));
        assertFalse(application.getCurrentlyDownloadingFiles().contains(ITEM));
        assertTrue(listenerTold);
        assertEquals(application.getString(R.string.notification_message_download_complete), notificationText());
    }

    @Test
    public void missingArchiveFails() throws Exception {
        // Nothing is stored, so the request gets a 404 and the download must end as failed but
        // still leave the in-progress set and tell the listener.
        download();

        assertFalse(application.getCurrentlyDownloadingFiles().contains(ITEM));
        assertFalse(application.getDownloadedFiles().containsKey(ITEM));
        assertTrue(listenerTold);
        assertEquals(application.getString(R.string.notification_message_download_failed), notificationText());
    }

    @Test
    public void entryLeavingTargetFolderFailsAndWritesNothing() throws Exception {
        // The valid entry comes first, so a passing test shows extraction checks every entry
        // before writing any file, not just stopping at the bad one.
        archives.put("/2/" + ITEM + ".zip", zip("lagoon/scene.xml", "../x"));

        download();

        File data = new File(application.getFilesDir(), "data");
        assertTrue(!data.exists() || data.list().length == 0);
        // Where "../x" would land if written as given: one level up from data, inside the files
        // directory.
        assertFalse(new File(application.getFilesDir(), "x").exists());
        assertFalse(application.getDownloadedFiles().containsKey(ITEM));
        assertEquals(application.getString(R.string.notification_message_download_failed), notificationText());
    }

    private void download() {
        application.addFishBillingListener(new FishBillingListener() {
            public void onItemPurchased() { }
            public void onItemPurchaseFailed() { }
            public void onItemDownloaded() { listenerTold = true; }
            public void onInventoryRetrieved() { }
        });
        application.download(ITEM);
        // The item must be marked as downloading before the service runs; the tests then check
        // that the mark is gone afterwards.
        assertTrue(application.getCurrentlyDownloadingFiles().contains(ITEM));
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(HttpDownloadService.class.getName(), intent.getComponent().getClassName());
        HttpDownloadService service = Robolectric.buildService(HttpDownloadService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // 137 is the notification id the tests expect the service to post its result under.
        Notification notification = shadowOf(manager).getNotification(137);
        // String.valueOf turns a missing text into "null", so the equals check fails with a
        // message instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry gets a small non-empty body naming itself, so the extracted files are
                // real files with content.
                out.write(("<scene name=\"" + entry + "\"/>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
