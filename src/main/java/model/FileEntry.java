/*
 * Holds one row of the storage browser, its name, path, date, size and child count, with no logic
 * of its own.
 */
package model;

import java.sql.Date;

/**
 * An entry of the storage browser: a folder (the default) or a file.
 */
public class FileEntry {
    private String name;
    private String path;
    /**
     * A java.sql.Date, the same type the beans use.
     */
    private Date date;
    private long size;
    /**
     * Number of entries inside, as set by whoever builds the entry.
     */
    private int childCount;
    /**
     * Starts true, so an entry counts as a folder unless setDirectory(false) is called.
     */
    private boolean directory = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }
}
