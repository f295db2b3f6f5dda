package com.bratebex.manager.move.app.model;

/**
 * An app in the recycle bin, read from its APK file at path.
 */
public class AppInfo {
    public long id;
    public String label;
    public long size;
    public String path;
    public boolean selected;
}
