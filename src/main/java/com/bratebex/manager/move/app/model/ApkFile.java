package com.bratebex.manager.move.app.model;

/**
 * An APK file on storage. state: 0 not installed, 1 older than the installed version, 2 the
 * installed version, 3 newer than the installed version.
 */
public class ApkFile {
    public long id;
    public String name;
    public String version;
    public long size;
    public long time;
    public String packageName;
    public String path;
    public boolean checked;
    public int state;
}
