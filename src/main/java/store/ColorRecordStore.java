package store;

import com.selnotec.imageeditor.bean.ColorRecord;

import org.litepal.LitePal;

import java.util.List;

/**
 * The colours chosen for blank canvases (LitePal over bean.ColorRecord), one row per colour with
 * how often and when it was last used.
 */
public class ColorRecordStore {

    /** Records a use of the record's colour: a new row, or the colour's row with count + 1. */
    public void addRecord(ColorRecord record) {
        // The colour is matched by its int value written as text.
        ColorRecord row = LitePal.where("color = ?", String.valueOf(record.getColor())).findFirst(ColorRecord.class);
        // A new row starts from the passed record's count: pass count 0 and the row is saved with
        // count 1.
        if (row == null) row = record;
        row.setCount(row.getCount() + 1);
        row.setDateTime(System.currentTimeMillis());
        row.save();
    }

    /** All recorded colours, the most recently used first. */
    public List<ColorRecord> getRecords() {
        // The id breaks ties when two uses share a millisecond.
        return LitePal.order("dateTime desc, id desc").find(ColorRecord.class);
    }
}
