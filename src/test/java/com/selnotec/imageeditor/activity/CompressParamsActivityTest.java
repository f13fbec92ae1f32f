/*
 * Drives CompressParamsActivity for a given picture size, moves its size and quality seek bars,
 * picks a format from its popup list and reads the BitmapCompressBean it returns to its caller.
 * One case uses a large 4000x2000 picture, whose size bar starts with the longest side at 1000 px
 * and refuses sizes under 100 px. The other uses an 80x60 picture, whose bar is disabled and whose
 * result keeps full size, quality 100 and JPEG.
 */
package com.selnotec.imageeditor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.selnotec.imageeditor.R;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressParamsActivityTest {

    /**
     * Width and height come as extras, so no real image file is needed.
     */
    private CompressParamsActivity open(int width, int height) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressParamsActivity.class)
                .putExtra("is_local_file", false).putExtra("width", width).putExtra("height", height);
        return Robolectric.buildActivity(CompressParamsActivity.class, intent).setup().get();
    }

    /**
     * Taps Generate and reads what the activity set as its result; fails unless that result is
     * RESULT_OK.
     */
    private BitmapCompressBean generate(CompressParamsActivity a) {
        a.findViewById(R.id.bt_image_generate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (BitmapCompressBean) shadowOf(a).getResultIntent().getSerializableExtra("compress_params");
    }

    @Test
    public void sizeStartsAtLongestSideThousandAndRefusesBelowHundredPixels() {
        CompressParamsActivity a = open(4000, 2000);
        SeekBar size = a.findViewById(R.id.sb_image_size);
        TextView text = a.findViewById(R.id.tv_image_size_pixel);
        // Progress is a percentage of the original: 25% of 4000x2000 is 1000x500, matching the
        // label below.
        assertEquals(25, size.getProgress());
        assertEquals("1000X500", text.getText().toString());
        // 2% would be 80x40, under the 100 px floor, so the bar returns to 25.
        size.setProgress(2);               // 80x40: too small, snaps back
        assertEquals(25, size.getProgress());
        // 50% makes 2000x1000, the size checked in the bean below.
        size.setProgress(50);
        ((SeekBar) a.findViewById(R.id.sb_image_quality)).setProgress(60);

        a.findViewById(R.id.tv_image_format_options).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup is never laid out under Robolectric by itself; measuring and laying it out by
        // hand makes the RecyclerView create the rows that are clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, popup.getWidth(), popup.getHeight());
        RecyclerView list = content.findViewById(R.id.recycler_spinnner_type);
        list.getChildAt(2).performClick();   // webp
        assertFalse(popup.isShowing());
        assertEquals("webp", ((TextView) a.findViewById(R.id.tv_image_format_options)).getText().toString());

        BitmapCompressBean bean = generate(a);
        assertEquals(2000, bean.getWidth());
        assertEquals(1000, bean.getHeight());
        assertEquals(60, bean.getQuality());
        assertEquals(Bitmap.CompressFormat.WEBP, bean.getBitmapCompressTypeBean().getFormat());
        assertEquals(".webp", bean.getBitmapCompressTypeBean().getSuffix());
    }

    @Test
    public void smallImageKeepsFullSizeAsJpeg() {
        CompressParamsActivity a = open(80, 60);
        // With the longest side already under 100 px no smaller size is allowed, so the bar is
        // disabled.
        assertFalse(a.findViewById(R.id.sb_image_size).isEnabled());
        BitmapCompressBean bean = generate(a);
        assertEquals(80, bean.getWidth());
        assertEquals(60, bean.getHeight());
        // Untouched defaults come through: full size, quality 100, JPEG.
        assertEquals(100, bean.getQuality());
        assertEquals(".jpg", bean.getBitmapCompressTypeBean().getSuffix());
    }
}
