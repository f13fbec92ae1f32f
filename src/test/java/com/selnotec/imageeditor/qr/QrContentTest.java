/*
 * Drives QRCodeActivity through QrTestSupport: each content form is filled in and confirmed, then
 * the QrcodeShapeFragment bitmap on the style page is decoded with QrCodeDecoder and compared with
 * the expected text. Pager page 0 is the message page and page 1 the style page;
 * assertStylePageEncodes checks the pager moved to page 1, then goes back to 0 for the next form.
 * The tests also cover escaping in Wi-Fi text, which type a new maker highlights, and input the
 * forms reject.
 */
package com.selnotec.imageeditor.qr;

import static com.selnotec.imageeditor.qr.QrTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.QRCodeActivity;
import com.selnotec.imageeditor.fragment.QrcodeShapeFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.AddressPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.DefaultPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.PCPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.SitePatternFragment;
import com.selnotec.imageeditor.modules.zxing.QrCodeDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 1: each content type builds its text; confirm moves to the style page, which encodes that text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrContentTest {

    /**
     * Decoding the generated bitmap checks the QR code as a scanner reads it, not just the stored
     * text.
     */
    private static void assertStylePageEncodes(QRCodeActivity a, String text) {
        assertPage(a, 1);
        assertEquals(text, QrCodeDecoder.decodeQrCode(fragment(a, QrcodeShapeFragment.class).generateBitmap()));
        // Going back to page 0 and idling lets the next confirm call start from the message page.
        a.viewPager.setCurrentItem(0);
        idle();
    }

    @Test
    public void eachContentTypeConfirmsItsTextOnTheStylePage() {
        QRCodeActivity a = openMaker();
        // Each confirm call names a type index, its form fragment, the field ids with their values
        // in the same order, and the confirm button.
        confirm(a, 0, DefaultPatternFragment.class, new int[]{R.id.edt_fragment_default_pattern}, new String[]{"hello qr"}, R.id.bt_fragment_default_pattern);
        assertStylePageEncodes(a, "hello qr");
        confirm(a, 1, PCPatternFragment.class, new int[]{R.id.edt_fragment_pc_pattern_name, R.id.edt_fragment_pc_pattern_phone},
                new String[]{"张三", "123"}, R.id.bt_fragment_pc_pattern);
        // Unfilled fields still appear with an empty value: job and address end right after their
        // colons.
        assertStylePageEncodes(a, "姓名:张三;电话:123;工作:;地址:;");
        enterWifi(a, "Home", "12345678");
        // The text lists type, password, then SSID, each ending in a semicolon.
        assertStylePageEncodes(a, "WIFI:T:WPA;P:12345678;S:Home;");
        enterSite(a, "example.com");
        assertStylePageEncodes(a, "https://example.com");
        confirm(a, 4, AddressPatternFragment.class, new int[]{R.id.edt_fragment_address_pattern_province, R.id.edt_fragment_address_pattern_city,
                R.id.edt_fragment_address_pattern_area, R.id.edt_fragment_address_pattern_detail}, new String[]{"广东", "深圳", "南山", "科技园"}, R.id.bt_fragment_address_pattern);
        // Address parts are joined with no separator.
        assertStylePageEncodes(a, "广东深圳南山科技园");
    }

    @Test
    public void wifiSeparatorsInANameOrPasswordAreEscapedForScanners() {
        QRCodeActivity a = openMaker();
        enterWifi(a, "Cafe;1", "a:b\\c");
        // Semicolon, colon and backslash get a backslash in front: Cafe;1 becomes Cafe\;1 and
        // a:b\c becomes a\:b\\c, with each backslash doubled in Java source.
        assertStylePageEncodes(a, "WIFI:T:WPA;P:a\\:b\\\\c;S:Cafe\\;1;");
    }

    @Test
    public void reopenedMakerHighlightsTheTypeItShows() {
        QRCodeActivity a = openMaker();
        // After choosing type 2 and cancelling, a new maker starts on type 0, highlighted, with
        // the default form showing, so the choice is not carried over.
        item(a.findViewById(R.id.recycler_fragment_msg_qrcode_patern), 2).performClick();
        a.findViewById(R.id.img_activity_cancel).performClick();
        assertTrue(a.isFinishing());
        QRCodeActivity b = openMaker();
        RecyclerView list = b.findViewById(R.id.recycler_fragment_msg_qrcode_patern);
        assertTrue(item(list, 0).findViewById(R.id.img_item_activity_qrcode_patern).isSelected());
        assertFalse(item(list, 2).findViewById(R.id.img_item_activity_qrcode_patern).isSelected());
        assertTrue(fragment(b, DefaultPatternFragment.class).isVisible());
    }

    @Test
    public void emptyOrTooLongTextStaysOnTheMessagePageWithItsMessage() {
        QRCodeActivity a = openMaker();
        confirm(a, 0, DefaultPatternFragment.class, new int[]{R.id.edt_fragment_default_pattern}, new String[]{""}, R.id.bt_fragment_default_pattern);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        // 301 characters are rejected with the too-long message.
        for (int i = 0; i < 301; i++) tooLong.append('x');
        confirm(a, 0, DefaultPatternFragment.class, new int[]{R.id.edt_fragment_default_pattern}, new String[]{tooLong.toString()}, R.id.bt_fragment_default_pattern);
        assertEquals("当前输入内容过多，请进行调整", ShadowToast.getTextOfLatestToast());
        confirm(a, 3, SitePatternFragment.class, new int[]{R.id.edt_fragment_address_pattern_ip}, new String[]{""}, R.id.bt_fragment_site_pattern);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // None of the three rejected confirms moves the pager off the message page.
        assertPage(a, 0);
        // Swiping to the style page with an invalid pattern keeps the app name as the message.
        a.viewPager.setCurrentItem(1);
        idle();
        assertEquals(a.getString(R.string.app_name), QrCodeDecoder.decodeQrCode(fragment(a, QrcodeShapeFragment.class).generateBitmap()));
    }
}
