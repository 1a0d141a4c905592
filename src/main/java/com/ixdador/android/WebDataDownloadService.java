package com.ixdador.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.api.client.util.IOUtils;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.WebDataDownloadedEvent;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This intent service downloads a web URL to internal storage.
 */
public class WebDataDownloadService extends IntentService {
    /**
     * Intent extra holding a Directory path; a missing or unknown value falls back to RESUMES.
     */
    private static final String EXTRA_PATH = "_path_";
    /**
     * The cache size limit is clamped between these two bounds.
     */
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    /**
     * Timeouts in milliseconds for the download connection.
     */
    static final int DEFAULT_READ_TIMEOUT = 20 * 1000; // 20s
    static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000; // 15s

    /**
     * path is both the subdirectory under getFilesDir and the value carried in the intent extra.
     */
    public enum Directory {
        RESUMES("resumes");

        final String path;

        Directory(String p) {
            path = p;
        }

        /**
         * Never returns null: null or unmatched input gives RESUMES.
         */
        static Directory get(String data) {
            for (Directory d : values()) {
                if (d.path.equals(data)) {
                    return d;
                }
            }
            return RESUMES;
        }
    }

    public WebDataDownloadService() {
        // The name labels the IntentService worker thread.
        super(WebDataDownloadService.class.getSimpleName());
    }

    /**
     * Shared across intents; IntentService handles them one at a time on its worker thread.
     */
    private static OkHttpClient client = new OkHttpClient();
    private static OkUrlFactory urlFactory = new OkUrlFactory(client);

    /**
     * Download the requested url (if necessary) to the specified installed cache folder and send notification
     * to the {@link WebDataDownloadedEvent} on the primary Bus.
     *
     * NOTE: this will only download if *not* already present.
     *
     * @param context the context
     * @param url     of the url to display
     * @param extra   optional suggested mime type
     * @param dir     optional target directory, defaults to {@link Directory#RESUMES}
     * @return true if performed the request, else false
     */
    public static boolean download(final Context context, final String url, final String extra, final Directory dir) {
        boolean result = false;
        // A null or empty url returns false without starting the service.
        if (!TextUtils.isEmpty(url)) {
            final Directory cacheDir = dir == null ? Directory.RESUMES : dir;
            final Intent intent = new Intent(context, WebDataDownloadService.class);
            // extra becomes the intent type; null is allowed and later replaced by
            // application/octet-stream.
            intent.setDataAndType(Uri.parse(url), extra);
            intent.putExtra(EXTRA_PATH, cacheDir.path);
            // True only means the service was started; the file arrives later as a
            // WebDataDownloadedEvent, or not at all on failure.
            result = context.startService(intent) != null;
        }
        return result;
    }

    /* package internal test visibility */
    static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        // StatFs throws IllegalArgumentException for a bad path; the size then stays at the 5MB
        // minimum.
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Cast to long before multiplying so large volumes cannot overflow int; this is total
            // space, not free space. E.g. 16GB gives about 320MB, clamped to 50MB.
            long available = ((long)statFs.getBlockCount() * statFs.getBlockSize());
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ProgressDialogManager.showToolBarSpinner();
        // 1) Create a user file location for saving the requested data (this only needs to occur once, we can leave the path and check if it exists)
        final String path = intent.getStringExtra(EXTRA_PATH);
        final Directory destinationDir = Directory.get(path);
        final File outputDirectory = new File(getFilesDir(), destinationDir.path);
        // The result is ignored; mkdirs returns false when the directory already exists.
        outputDirectory.mkdirs();

        // 2) Delete all files if the directory holds more than the calculated cache size.
        cleanupDownloads(outputDirectory);

        // 3) Set up the target file and file location, this should only need to happen once for each URL input.
        final Uri uri = intent.getData();
        String mimeType = intent.getType();
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream"; //default per browsers for all unknown types
        }
        // The shift pair keeps the low 32 bits unsigned, e.g. hash -1 becomes 4294967295; the same
        // URL always maps to the same name, and different URLs can collide.
        String filename = Long.toString((long)uri.hashCode() << 32 >>> 32); // unsigned value of the hash code
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension)) {
            // Placeholder extension for MIME types MimeTypeMap does not know.
            extension = "___";
        }

        // Matches an existing file by base name whatever its extension, since a saved file may
        // take its extension from the server's content type.
        final File originalFile = findFile(outputDirectory, filename, extension);
        try {
            // 4) only download if the file is still empty
            File result = originalFile;
            // File.length() is 0 for a missing file too, so missing and empty files are both
            // downloaded again.
            if (result.length() == 0) {
                // May return a file with a different extension from originalFile.
                result = downloadFile(uri, result, extension);
            }
            // 5) Ensure it is *not* still empty, don't continue
            // 6) Only send action request if requisite values are not null or empty (invalid)
            if (result.length() > 0) {
                // ... update the public filename with completed file
                final Uri publicFile = FileProvider.getUriForFile(this, getString(R.string.web_data_authority), result);
                // The MIME type is taken again from the saved file's extension, falling back to
                // the requested type.
                postFileDownloadReady(publicFile, getMimeType(result, mimeType));
            }
        } catch (IOException e) {
            // downloadFile deletes the file and swallows its own IOExceptions, so this catches
            // mainly URL parsing and connection opening failures.
            Log.e("DownloadAndShowService", "Exception downloading url '" + intent.getData().toString() + "'", e);
        } finally {
            ProgressDialogManager.hideToolBarSpinner();
        }
    }

    /**
     * Sum the size of each file in the target directory and delete them all if the total exceeds
     * {@link #calculateDiskCacheSize(File)}.
     *
     * @param directory the download directory
     */
    private void cleanupDownloads(File directory) {
        // listFiles returns null for a missing or unreadable directory; nothing is deleted then.
        final File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            long totalUsed = 0;
            for (File f : files) {
                totalUsed += f.length();
            }
            long maxAllowed = calculateDiskCacheSize(directory);
            // All or nothing: going over the limit deletes every file, including ones that would
            // have been reused.
            if (totalUsed > maxAllowed) {
                // Wipe it all.
                for (File f : files) {
                    // A failed delete is ignored; the file is counted again next time.
                    f.delete();
                }
            }
        }
    }

    private File findFile(File directory, final String name, String extension) {
        // look for a file to find it has previously been downloaded
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String filename) {
                boolean result;
                // The base name is everything before the last dot, so a.b.pdf has base a.b.
                final int dotIndex = filename.lastIndexOf('.');
                if (dotIndex < 0) {
                    result = filename.equals(name);
                } else {
                    result = filename.substring(0, dotIndex).equals(name);
                }
                return result;
            }
        });
        if (files != null && files.length > 0) {
            // The first match is used; listFiles order is unspecified if several files share a
            // base name.
            return files[0];
        }
        // Not created here; its length is 0, so the caller downloads into it.
        return new File(directory, name + "." + extension);
    }

    private File downloadFile(final Uri uri, File file, String extension) throws IOException {
        final URL url = new URL(uri.toString());
        final HttpURLConnection connection = urlFactory.open(url);
        File res = file;
        try {
            // IOExceptions inside are swallowed after deleting res, so the caller sees failure
            // only as a missing or empty file.
            try {
                connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
                // Bypasses HTTP caching; the saved file acts as the cache.
                connection.setUseCaches(false);

                int responseCode = connection.getResponseCode();
                // Any status below 300 counts as success, including 204, which leaves an empty
                // file and posts no event.
                if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) { // 300
                    // The extension may change to match the response Content-Type, so res can
                    // differ from file.
                    res = getTargetFile(file, extension, connection);
                    final InputStream inStream = connection.getInputStream();
                    final FileOutputStream saveOutStream = new FileOutputStream(res);
                    try {
                        IOUtils.copy(inStream, saveOutStream);
                    } finally {
                        try {
                            saveOutStream.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                } else {
                    // res is still the original file here, so any empty placeholder is removed.
                    res.delete();
                    // Caught just below, so a non-2xx response ends with no file and no exception
                    // for the caller.
                    throw new IOException(responseCode + " " + connection.getResponseMessage());
                }
            } catch (IOException ignored) {
                // ignore
                res.delete();
            }
        } finally {
            // Runs whether the download succeeded or failed.
            connection.disconnect();
        }
        // Returned even after failure; callers check length() before using it.
        return res;
    }

    private File getTargetFile(File suggestedTargetFile, String extensionFallback, HttpURLConnection connection) {
        File target = suggestedTargetFile;
        final String contentTypeMaybe = connection.getContentType();
        /*
         * Derive the extension from the content type (without its parameters), falling back
         * to the suggested extension.
         */
        String suggestedExtension = null;
        String fileExt = contentTypeMaybe;
        if (!TextUtils.isEmpty(contentTypeMaybe)) {
            // Drops parameters, e.g. "application/pdf; charset=binary" becomes "application/pdf";
            // whitespace is trimmed only when a ';' was present.
            int pos = contentTypeMaybe.indexOf(';');
            if (pos >= 0) {
                fileExt = contentTypeMaybe.substring(0, pos);
                fileExt = StringUtils.stripSurroundingWhiteSpace(fileExt);
            }
        }
        if (!TextUtils.isEmpty(fileExt)) {
            suggestedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileExt);
        }
        if (TextUtils.isEmpty(suggestedExtension)) {
            // A server type unknown to MimeTypeMap keeps the extension taken from the requested
            // type.
            suggestedExtension = extensionFallback;
        }
        // E.g. .../resumes/123.___ with a pdf response becomes .../resumes/123.pdf.
        target = getTargetFile(suggestedTargetFile, suggestedExtension);
        return target;
    }

    private File getTargetFile(File srcFile, String newExtension) {
        File result = srcFile;
        String absPath = srcFile.getAbsolutePath();
        String extension = null;

        int index = absPath.lastIndexOf('.');
        if (index >= 0) {
            extension = absPath.substring(index + 1);
        }

        if (index >= 0) {
            absPath = absPath.substring(0, index);
        }

        // When the extension already matches, the same File object is returned.
        if (!newExtension.equals(extension)) {
            absPath = absPath + "." + newExtension;
            result = new File(absPath);
        }
        return result;
    }

    private String getMimeType(File targetFile, String mimeTypeFallback) {
        // Uses the name only, e.g. 123.pdf gives pdf.
        final String ext = MimeTypeMap.getFileExtensionFromUrl(targetFile.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = mimeTypeFallback;
        }
        return mimeType;
    }

    /**
     * Posted only once a non-empty file exists; a failed download posts nothing.
     */
    private void postFileDownloadReady(Uri publicFile, String mimeType) {
        IxdadorApplication.getBus().post(new WebDataDownloadedEvent(publicFile, mimeType));
    }
}
