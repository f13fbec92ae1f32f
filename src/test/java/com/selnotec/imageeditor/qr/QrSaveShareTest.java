/*
 * Drives the QR maker end to end under Robolectric with native graphics. A code is built with a
 * custom colour, image dot and logo, then completed, and the test checks the saved file, its
 * database row and the share screen that opens next. Separate tests cover the share screen's
 * bad-path, no-code and storage-permission branches, and the result screen's copy button. The
 * tapping and looper draining come from QrTestSupport, and state set through the main looper is
 * read only after idle().
 */
package com.selnotec.imageeditor.qr;

import static com.selnotec.imageeditor.qr.QrTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.QRCodeActivity;
import com.selnotec.imageeditor.activity.QrcodeResultActivity;
import com.selnotec.imageeditor.activity.QrcodeShareActivity;
import com.selnotec.imageeditor.bean.ImageTable;
import com.selnotec.imageeditor.modules.zxing.QrCodeDecoder;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import repository.ImageRepository;

/** Jobs 3 and 4: complete saves a PNG and a type-2 record, the share screen shows and reads it, the result screen copies its data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrSaveShareTest {

    /**
     * Casts the view found by id to TextView, so id must name a TextView in the share layout.
     */
    private static String text(QrcodeShareActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /**
     * enter fills the content page, then the three pick steps set the colour, dot and logo before
     * complete is tapped. complete must finish the maker and start the share screen with an
     * image_path extra. The file must sit directly in the photo directory, match row 0 of
     * queryAll() with operate type 2, and still decode to text despite the styling.
     */
    private void saveStyled(Consumer<QRCodeActivity> enter, String text) throws Exception {
        QRCodeActivity a = openMaker();
        enter.accept(a);
        pickForeground(a);
        pickDot(a);
        pickLogo(a);
        a.findViewById(R.id.tv_activity_complete).performClick();
        idle();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QrcodeShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("image_path");
        assertEquals(AppDirectory.getInstance().getPhotoDir(), new File(path).getParent());
        ImageTable row = new ImageRepository().queryAll().get(0);
        assertEquals(path, row.getImagePath());
        assertEquals(2, row.getOperateType());
        // The PNG signature begins with byte 0x89 and then ASCII PNG. ISO-8859-1 maps each byte to
        // exactly one char, so the four bytes compare directly with the literal.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
        // Decoding the saved file back to the entered text shows that the colour, dot and logo
        // choices left the code readable.
        assertEquals(text, QrCodeDecoder.decodeQrCode(BitmapUtils.decodeFileBitmap(path)));

        // The share screen is built from the same intent that complete started, so it receives the
        // same image_path.
        QrcodeShareActivity s = Robolectric.buildActivity(QrcodeShareActivity.class, next).setup().get();
        assertEquals(path, text(s, R.id.tv_activity_qrcode_share_address));
        // The size tab is never touched here, so the saved code keeps the 400 by 400 size the
        // label reports.
        assertEquals("400x400px", text(s, R.id.tv_px));
        // The size label must match the platform's own formatting of the file length in this
        // context.
        assertEquals(Formatter.formatFileSize(s, new File(path).length()), text(s, R.id.tv_size));
        // A long press decodes the shown image and toasts the decoded text.
        s.findViewById(R.id.img_activity_qrcode_share).performLongClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // The share button starts a chooser whose EXTRA_INTENT wraps an ACTION_SEND intent.
        s.findViewById(R.id.img_activity_qrcode_share_to).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void styledWebsiteAndWifiCodesAreSavedRecordedAndReadBack() throws Exception {
        saveStyled(a -> enterSite(a, "example.com/qr"), "https://example.com/qr");
        saveStyled(a -> enterWifi(a, "Office", "pa55word"), "WIFI:T:WPA;P:pa55word;S:Office;");
    }

    /**
     * The screen is opened with no extra and then with a path to a missing file; both must show
     * the same error toast and finish.
     */
    @Test
    public void shareScreenChecksPathCodeAndStorageAccess() throws Exception {
        QrcodeShareActivity none = Robolectric.buildActivity(QrcodeShareActivity.class, new Intent()).setup().get();
        assertEquals("图片地址有误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        QrcodeShareActivity missing = Robolectric.buildActivity(QrcodeShareActivity.class,
                new Intent().putExtra("image_path", "/no/such/code.png")).setup().get();
        assertEquals("图片地址有误", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // A plain white 200 by 200 PNG holds no code, so the long press toasts the restyle hint
        // instead of decoded text.
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFFFFFFFF);
        File f = new File(AppDirectory.getInstance().getPhotoDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QrcodeShareActivity s = Robolectric.buildActivity(QrcodeShareActivity.class,
                new Intent().putExtra("image_path", f.getAbsolutePath())).setup().get();
        s.findViewById(R.id.img_activity_qrcode_share).performLongClick();
        assertEquals("请调整二维码样式以方便识别", ShadowToast.getTextOfLatestToast());
        // Saving to the album needs all-files access (Android 11+).
        ShadowEnvironment.addExternalDir("sdcard");
        // The all-files op is first set to ignored, so save must show the refused-permission
        // toast. The op is then allowed, and the next save must report success.
        AppOpsManager ops = s.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode("android:manage_external_storage", s.getApplicationInfo().uid, s.getPackageName(), AppOpsManager.MODE_IGNORED);
        s.findViewById(R.id.btn_save).performClick();
        assertEquals("未开启【读写手机存储】权限，无法保存到相册。", ShadowToast.getTextOfLatestToast());
        shadowOf(ops).setMode("android:manage_external_storage", s.getApplicationInfo().uid, s.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Thread.sleep(700);
        s.findViewById(R.id.btn_save).performClick();
        assertEquals("保存到相册成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The data extra is shown in the edit box, and the copy button must make it the first clip
     * item and toast. The return image must finish the screen.
     */
    @Test
    public void resultScreenShowsAndCopiesItsData() {
        String data = "WIFI:T:WPA;P:1;S:x;";
        QrcodeResultActivity r = Robolectric.buildActivity(QrcodeResultActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        assertEquals(data, ((TextView) r.findViewById(R.id.edt_activity_qrcode_result)).getText().toString());
        r.findViewById(R.id.bt_activity_qrcode_result).performClick();
        ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(data, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.img_activity_qrcode_return).performClick();
        assertTrue(r.isFinishing());
    }
}
