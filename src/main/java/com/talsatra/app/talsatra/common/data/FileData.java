/*
 * A plain holder filled field by field by ImageReader.read; nothing in it is validated.
 */
package com.talsatra.app.talsatra.common.data;

import java.io.File;

/**
 * A picked file as ImageReader read it: a readable copy on the device, its name and its MIME type.
 */
public class FileData {
    public File file;
    public String name;
    public String mimeType;
}
