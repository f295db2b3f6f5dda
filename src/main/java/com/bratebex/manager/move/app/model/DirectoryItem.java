/*
 * A list entry for a folder: an id and a name.
 */
package com.bratebex.manager.move.app.model;

public class DirectoryItem {
    public long id;
    public String name;
}
