package repository;

import com.selnotec.imageeditor.bean.ImageTable;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * LitePal DAO for the saved works (ImageTable). operateType: 0 edit, 1 puzzle, 2 QR code.
 */
public class ImageRepository {

    /**
     * Records a saved image and returns the new row's id.
     */
    public int insertImage(String imagePath, int operateType) {
        // One clock reading feeds both fields so timestamp and date text always agree.
        long now = System.currentTimeMillis();
        ImageTable image = new ImageTable();
        image.setImagePath(imagePath);
        image.setOperateType(operateType);
        image.setTimestamp(now);
        // A formatter per call, in the device's default locale.
        image.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now)));
        image.save();
        // The id is filled in by save().
        return image.getId();
    }

    /**
     * Every record, newest first.
     */
    public List<ImageTable> queryAll() {
        // The id breaks ties between rows saved in the same millisecond.
        return LitePal.order("timestamp desc, id desc").find(ImageTable.class);
    }

    public void deleteById(int id) {
        LitePal.delete(ImageTable.class, id);
    }
}
