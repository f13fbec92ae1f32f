/*
 * Checks that the maker's option tabs reach the live preview and the renderer. Colour, dot and
 * logo picks must show up as exact ARGB values in a snapshot drawn from the preview view. The
 * other tab must clamp padding and size as they are typed, and the renderer must honour a changed
 * height. Each pixel check needs only one exactly matching pixel, so blended edges do not affect
 * it.
 */
package com.selnotec.imageeditor.qr;

import static com.selnotec.imageeditor.qr.QrTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.QRCodeActivity;
import com.selnotec.imageeditor.fragment.QrcodeShapeFragment;
import com.selnotec.imageeditor.fragment.zxing.QrLogoImageFragment;
import com.selnotec.imageeditor.fragment.zxing.QrOtherFragment;
import com.selnotec.imageeditor.modules.zxing.QRCodeConfig;
import com.selnotec.imageeditor.modules.zxing.QrCodeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the option tabs change the live preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrStyleTest {

    /**
     * Tapping the style radio moves the pager to page 1. Before any pick the preview holds plain
     * black modules and no DARK_RED pixel, so each later count above zero comes from that pick.
     */
    @Test
    public void colourDotAndLogoChangesRedrawThePreview() throws Exception {
        QRCodeActivity a = openMaker();
        a.findViewById(R.id.rb_activity_qrcode_style).performClick();
        idle();
        assertPage(a, 1);
        assertTrue(count(preview(a), 0xFF000000) > 0);
        assertEquals(0, count(preview(a), DARK_RED));

        pickForeground(a);
        assertTrue(count(preview(a), DARK_RED) > 0);

        // pickDot returns the centre colour of dot 1's thumbnail, and that colour must then appear
        // in the drawn preview.
        int dot = pickDot(a);
        assertTrue(count(preview(a), dot) > 0);

        assertEquals(0, count(preview(a), LOGO_GREEN));
        pickLogo(a);
        Bitmap withLogo = preview(a);
        assertTrue(count(withLogo, LOGO_GREEN) > 0);
        // Loading a logo also checks the original-style radio on the logo tab.
        assertTrue(fragment(a, QrLogoImageFragment.class).getView().<RadioButton>findViewById(R.id.rb_fragment_qrcode_logo_original).isChecked());
    }

    /**
     * Choosing the border logo style with no logo loaded must fall back to the no-logo radio. On
     * the other tab, padding 80 becomes 50 and size 5000 becomes 1000 as they are typed. Size 50
     * is raised to 100, and generateBitmap uses these clamped values.
     */
    @Test
    public void otherTabClampsPaddingAndSizeAndLogoStyleNeedsALogo() {
        QRCodeActivity a = openMaker();
        a.findViewById(R.id.rb_activity_qrcode_style).performClick();
        idle();
        tab(a, 2);
        RadioButton border = fragment(a, QrLogoImageFragment.class).getView().findViewById(R.id.rb_fragment_qrcode_logo_border);
        border.performClick();
        assertTrue(fragment(a, QrLogoImageFragment.class).getView().<RadioButton>findViewById(R.id.rb_fragment_qrcode_logo_null).isChecked());

        tab(a, 4);
        TextView padding = fragment(a, QrOtherFragment.class).getView().findViewById(R.id.edt_fragment_qrcode_padding);
        TextView size = fragment(a, QrOtherFragment.class).getView().findViewById(R.id.edt_fragment_qrcode_imagesize);
        padding.setText("80");
        assertEquals("50", padding.getText().toString());
        size.setText("5000");
        assertEquals("1000", size.getText().toString());
        assertEquals(1000, fragment(a, QrcodeShapeFragment.class).generateBitmap().getWidth());
        size.setText("50");
        assertEquals(100, fragment(a, QrcodeShapeFragment.class).generateBitmap().getHeight());
    }

    /**
     * Renders once with the defaults, then raises only h to 600 on the same config. A second
     * generate on the same renderer must return a bitmap 600 tall, so it has to read the changed
     * value.
     */
    @Test
    public void aTallerSizeGivesATallerBitmap() {
        QrCodeRenderer renderer = new QrCodeRenderer();
        QRCodeConfig config = new QRCodeConfig();
        config.mQRCodeOption.msg = "taller";
        renderer.generate(config);
        config.mQRCodeOption.h = 600;
        assertEquals(600, renderer.generate(config).getHeight());
    }
}
