/*
 * Holds one library video as stored in the "video" table, with its playback state.
 */
package com.talrotra.videoplayer.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.sql.Date;

/**
 * A video row of the library: path is its folder and title its file name. recentDate stays null
 * until the video is played.
 */
@Table(name = "video")
public class VideoItem {
    private int id;
    /**
     * Joined with title by "/" to form the file path the player and the thumbnails load.
     */
    private String path;
    /**
     * For a private video the name starts with "."; restoring drops that first character.
     */
    private String title;
    private long size;
    private int totalTime;
    private Date modifyDate;
    private Date recentDate;
    private long playPosition;
    /**
     * DatabaseHelper.clearVideos deletes only rows where this is not true, so private rows survive
     * it.
     */
    private boolean isPrivate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Date getRecentDate() {
        return recentDate;
    }

    public void setRecentDate(Date recentDate) {
        this.recentDate = recentDate;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
