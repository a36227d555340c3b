/*
 * Downloads scene archives on the IntentService worker thread and unpacks them into app storage.
 * onHandleIntent reads an array of scene names from the intent and passes it to downloadFiles. For
 * each name, downloadFiles fetches a zip over HTTP into files/scenes, checks that no entry would
 * extract outside files/data, extracts it there, and reports success or failure for that name to
 * FishApplication. One notification with id 137 shows progress during downloads and is replaced at
 * the end by a completion or failure message.
 */
package com.jalsario.fishes.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.jalsario.fishes.application.FishApplication;
import com.jalsario.fishes.application.MainSettings;
import com.jalsario.fishes.pro.wallpaper.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class HttpDownloadService extends IntentService {


    public static final String SERVICE_NAME = HttpDownloadService.class.getName();
    public static final String TAG = HttpDownloadService.class.getName();
    public static final String FILE_SIZES_LIST = "fileSizes";
    public static final String FILENAMES_LIST = "fileNamesList";
    public static final String FILE_URLS_LIST = "fileUrlsList";
    private static final String ZIP_EXTENSION = ".zip";
    /**
     * Static, so other code can read it without a service instance; it is true from onCreate until
     * onDestroy.
     */
    public static boolean serviceState = false;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;

    private String[] fileNamesToDownload;
    private String[] fileUrlsToDownload;

    long messagesCounter = 0;
    int fileNumber;

    private FishApplication application;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public HttpDownloadService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate()");
        application = (FishApplication) getApplication();
        serviceState = true;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is kept and reused, so each later notify call with id 137 updates the same
        // notification instead of adding another.
        builder = new NotificationCompat.Builder(this)
                .setContentText(getResources().getString(R.string.notification_message_download_generic_text))
                .setContentTitle(getResources().getString(R.string.notification_message_download_complete_title))
                .setSmallIcon(R.drawable.icon_new);

    }

    @Override
    public void onDestroy() {
        // The queued downloads are done: the service no longer runs.
        serviceState = false;
        super.onDestroy();
    }

    /**
     * Sets a full bar (100 of 100) and clears the ongoing flag so the user can dismiss the final
     * message; tapping it opens MainSettings.
     */
    void showNotification(String message, String title) {
        final Intent intent = new Intent(this, MainSettings.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setOngoing(false);
        builder.setContentText(message);
        builder.setProgress(100, 100, false);
        mNotificationManager.notify(137, builder.build());
    }

    public boolean downloadFiles() {
        boolean result = true;
        fileNumber = 0;
        File wallpaperDirectory = new File(getFilesDir() + "/scenes/");
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        // Each name is handled on its own: a failure sets result to false and reports that name,
        // but the loop goes on to the next file. fileNumber counts alongside i only for the log.
        for (int i = 0; i < fileNamesToDownload.length; ++i) {
            Log.e(TAG, "Download File Number = " + fileNumber); {
                try {
                    mNotificationManager.notify(137, builder.build());
                    // scene archives live under a version 2 folder
                    String formattedUrl = getString(R.string.scenes_url) + 2 + "/";
                    URL url = new URL(formattedUrl + fileNamesToDownload[i] + ZIP_EXTENSION);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.getResponseCode();
                    connection.connect();
                    // Content length in bytes, or -1 when the server omits it; it feeds only the
                    // progress display.
                    int fileLength = connection.getContentLength();
                    builder.setOngoing(true);
                    builder.setContentText(getString(R.string.downloading_notification_prefix));
                    builder.setProgress(100, 0, false);

                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(getFilesDir() + "/scenes/" + fileNamesToDownload[i] + ZIP_EXTENSION);
                    Log.e(TAG, fileNamesToDownload[i]);
                    // Reads in 1024-byte chunks; a single read may return fewer bytes than that.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    int counter = 0;
                    // The streams are closed even when a read or write fails.
                    try {
                        while ((count = input.read(data)) != -1) {
                            total += count;

                            // Updates the notification on reads 0, 100, 200 and so on, which is
                            // about every 100 KB, rather than on every chunk.
                            if (counter % 100 == 0) {
                                notifyProgress(total, fileLength);
                            }

                            output.write(data, 0, count);
                            counter++;
                        }
                        output.flush();
                    } finally {
                        output.close();
                        input.close();
                    }
                    // Forces the bar to full once the stream ends, since the last periodic update
                    // may have fallen short of the end.
                    notifyProgress(fileLength, fileLength);
                    ZipFile zipFile = new ZipFile(getFilesDir() + "/scenes/" + fileNamesToDownload[i] + ZIP_EXTENSION);
                    if (zipFile.isEncrypted()) {
                        // The password is set only when the archive reports itself encrypted.
                        zipFile.setPassword("YOUR_ZIP_PASSWORD");
                    }
                    String extractDirectory = getFilesDir() + "/data/";
                    // Runs before extractAll, so an archive with an escaping entry throws here and
                    // nothing is extracted; the ZipException branch then reports the name as
                    // failed.
                    checkEntryNames(zipFile, extractDirectory);
                    zipFile.extractAll(extractDirectory);
                    application.downloadComplete(fileNamesToDownload[i]);
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                    BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
                    Log.e(TAG, "Error while downloading file", e);
                    application.downloadFailed(fileNamesToDownload[i]);
                } catch (ZipException e) {
                    result = false;
                    e.printStackTrace();
                    BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
                    Log.e(TAG, "Error while unzipping file", e);
                    application.downloadFailed(fileNamesToDownload[i]);
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                    BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
                    Log.e(TAG, "Error while downloading/unzipping file", e);
                    application.downloadFailed(fileNamesToDownload[i]);
                }
            }
            fileNumber++;
        }
        return result;
    }

    private void checkEntryNames(ZipFile zipFile, String destination) throws ZipException, IOException {
        // The trailing separator keeps a sibling folder such as ".../datax" from passing the
        // prefix test for ".../data".
        String basePath = new File(destination).getCanonicalPath() + File.separator;
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            // Canonical paths resolve "../" segments, so an entry named "../x" resolves beside
            // files/data and fails the startsWith test.
            String entryPath = new File(destination, name).getCanonicalPath();
            if (!entryPath.startsWith(basePath)) {
                throw new ZipException("Archive entry outside of target folder: " + name);
            }
        }
    }

    private String getDirectoryFromPath(String fileName) {
        // Returns the parent path, or null when the name has no parent part.
        return new File(fileName).getParent();
    }

    private void notifyProgress(long total, long fileLength) {
        Log.e(TAG, "Downloaded = " + ((int) (total / 1024f)) + " of " + ((int) (fileLength / 1024f)) + "Kb");
        // Sizes are converted to KB so large files stay within int range for the progress bar; for
        // example, 5,242,880 bytes becomes 5120.
        builder.setProgress((int) (fileLength / 1024f), (int) (total / 1024f), false);
        mNotificationManager.notify(137, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        Bundle extra = workIntent.getExtras();
        if (extra != null) {
            fileNamesToDownload = extra.getStringArray(FILENAMES_LIST);
        }

        // Both outcomes reuse notification id 137, replacing the progress notification with a
        // final message.
        if (downloadFiles()) {
            showNotification(getResources().getString(R.string.notification_message_download_complete), getResources().getString(R.string.notification_message_download_complete_title));
        } else {
            showNotification(getResources().getString(R.string.notification_message_download_failed), getResources().getString(R.string.notification_message_download_complete_title));
        }

    }

}
