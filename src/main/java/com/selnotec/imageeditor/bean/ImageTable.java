/*
 * LitePal model for an image record: a date string, an image file path, an integer operation type
 * and a long timestamp, plus a selection flag that is not stored.
 */
package com.selnotec.imageeditor.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class ImageTable extends LitePalSupport {
    private int id;
    private String date;
    private String imagePath;
    private int operateType;
    private long timestamp;
    /**
     * Ignored by LitePal, so the flag is in-memory state only and reads back as false on rows
     * loaded from the table.
     */
    @Column(ignore = true)
    private boolean isSelected;

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public int getOperateType() {
        return operateType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
