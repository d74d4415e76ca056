package com.talrotra.videoplayer.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.sql.Date;

/**
 * A saved network stream: path is its URL, modifyDate is set when it is saved.
 */
@Table(name = "stream")
public class StreamItem {
    private int id;
    private String path;
    private Date modifyDate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
