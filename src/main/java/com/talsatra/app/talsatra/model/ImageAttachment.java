/*
 * Gives each attachment made in this process its own key from a counter shared by all instances:
 * the first is file_1, the next file_2, and so on.
 */
package com.talsatra.app.talsatra.model;

import android.net.Uri;

import java.io.File;

/**
 * A file the customer attached to an option. Its id is the key it is uploaded and removed under;
 * state 2 means the server has it, at url. A file kept on the device (file) is sent later.
 */
public class ImageAttachment {
    /**
     * The counter is static, so it restarts from 0 whenever the process starts; keys are distinct
     * only within one run.
     */
    private static int lastId;

    private final String id;
    public final Uri uri;
    public final File file;
    public final String name;
    public final String mimeType;
    public int state;
    public String url;

    public ImageAttachment(Uri uri, String name) {
        this(uri, null, name, null);
    }

    public ImageAttachment(Uri uri, File file, String name, String mimeType) {
        this.id = "file_" + (++lastId);
        this.uri = uri;
        this.file = file;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }
}
