/*
 * LitePal model holding a color int together with a count and a long time value; persistence comes
 * from LitePalSupport and the accessors only read and write fields.
 */
package com.selnotec.imageeditor.bean;

import org.litepal.crud.LitePalSupport;

public class ColorRecord extends LitePalSupport {
    /**
     * LitePal treats a field named id as the table's primary key.
     */
    private long id;
    private int color;
    private int count;
    private long dateTime;

    public int getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public long getDateTime() {
        return dateTime;
    }

    public long getId() {
        return id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(long id) {
        this.id = id;
    }
}
