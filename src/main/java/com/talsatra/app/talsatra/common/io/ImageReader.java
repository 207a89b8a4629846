/*
 * Turns picked Uris into FileData and downloads URLs to files, all under the one directory from
 * getStorageDir. read works on the calling thread: it names the file and settles its MIME type. It
 * then either uses an app-owned file in place or copies the content into a fresh subfolder.
 * download runs the transfer on its own thread and posts the result to the main thread through a
 * ResultCallback.
 */
package com.talsatra.app.talsatra.common.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.model.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Reads picked files (gallery, file picker, camera) into files the app can upload, and downloads
 * files from the print shop's hosts. Files live in the app's storage directory.
 */
public class ImageReader {
    private final Context context;

    public ImageReader(Context context) {
        this.context = context;
    }

    /** The app's picture directory, created when missing. */
    public String getStorageDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the internal
        // fallback; mkdirs runs on every call and its result is ignored.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "pictures");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * inPlace: the Uri is a file of the app's own (the camera photo) and is used where it lies.
     * Otherwise the content (content: or file: Uri) is copied, under its own name, into a new folder
     * of the storage directory. Null when the Uri cannot be read.
     */
    public FileData read(Uri uri, boolean inPlace) {
        if (uri == null) return null;
        FileData data = new FileData();
        data.name = displayName(uri);
        data.mimeType = context.getContentResolver().getType(uri);
        // The MIME type falls back from the resolver to the name's extension, lowercased so that
        // "Photo.JPG" still maps through "jpg", and finally to octet-stream.
        if (data.mimeType == null) {
            data.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(data.name).toLowerCase());
        }
        if (data.mimeType == null) data.mimeType = "application/octet-stream";
        // inPlace is honoured only for file: Uris, so a content: Uri is always copied; an
        // unreadable in-place file gives null.
        if (inPlace && "file".equals(uri.getScheme())) {
            data.file = new File(uri.getPath());
            return data.file.canRead() ? data : null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            // A per-millisecond subfolder lets two picks with the same display name sit side by
            // side instead of overwriting each other.
            File dir = new File(getStorageDir(), String.valueOf(System.currentTimeMillis()));
            dir.mkdirs();
            data.file = new File(dir, data.name);
            copy(in, data.file);
            return data;
        } catch (IOException | SecurityException e) {
            // SecurityException covers a provider that refuses the Uri; like an I/O failure it
            // yields null.
            return null;
        }
    }

    /**
     * Downloads url into the storage directory on a background thread. On the main thread data is the
     * downloaded File, or onError tells that the download failed.
     */
    public void download(final String url, final ResultCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // The file is named by the URL's last path segment, directly in the storage
                    // directory, so a later download with the same name overwrites it.
                    File file = new File(getStorageDir(), Uri.parse(url).getLastPathSegment());
                    copy(in, file);
                    // A finished download is wrapped as a success envelope with the File as data,
                    // the same shape in which request results arrive.
                    final ApiResponse response = new ApiResponse();
                    response.success = true;
                    response.data = file;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(response);
                        }
                    });
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError("دریافت فایل انجام نشد");
                        }
                    });
                }
            }
        }).start();
    }

    /** The text after the last "." of the path's last segment; "" when it has none. */
    public String getExtension(String path) {
        if (path == null) return null;
        // Only the text after the last slash is searched, so "a.v2/readme" gives "" while
        // "dir/a.tar.gz" gives "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private String displayName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // For content: Uris the provider's display name comes first; a null cursor, no row or
            // a null name falls through to the Uri's last path segment, then to "file".
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            }
        }
        String name = uri.getLastPathSegment();
        return name == null ? "file" : name;
    }

    private static void copy(InputStream in, File file) throws IOException {
        // FileOutputStream truncates an existing file; the loop copies in 8 KB chunks until read
        // returns -1.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
