/*
 * Holds the Robolectric steps the QR tests share: opening the maker, searching fragment trees,
 * laying out recycler views so their rows exist, tapping list rows and tab titles, and answering
 * the album picker with a made-up logo. Every helper that taps ends with idle(), itself or through
 * confirm. This lets posted redraws and fragment transactions run before the caller reads views.
 * preview and count turn the on-screen preview into pixels so the tests can assert exact colours.
 */
package com.selnotec.imageeditor.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.QRCodeActivity;
import com.selnotec.imageeditor.fragment.qrcodepattern.SitePatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.WifiPatternFragment;
import com.selnotec.imageeditor.fragment.zxing.QrColorFragment;
import com.selnotec.imageeditor.fragment.zxing.QrLogoImageFragment;
import com.selnotec.imageeditor.fragment.zxing.QrStyleFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Shared steps of the QR tests: open the maker, enter a pattern, pick style options, read pixels. */
final class QrTestSupport {
    /** Preset 13 of the colour dialog, a dark red that the blue-channel reader sees as dark. */
    static final int DARK_RED = 0xFFAA373E;
    /**
     * Fill colour of the generated logo; finding it in the preview shows that the logo was drawn.
     */
    static final int LOGO_GREEN = 0xFF00C800;

    private QrTestSupport() {
    }

    /**
     * Advances the paused main looper five times by 50 ms, 250 ms in all, so work that posts
     * further work still gets up to five rounds to run.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. idle then
     * runs the work it posted during start-up.
     */
    static QRCodeActivity openMaker() {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Searches breadth-first from the activity's top-level fragments into the child fragments of
     * each added fragment. It returns the first instance of type in that order and fails the test
     * if none is found. Children are read only from fragments that are added.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        ArrayList<Fragment> todo = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (type.isInstance(f)) return (T) f;
            if (f.isAdded()) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A RecyclerView binds no holders until it is laid out, so an unlaid list (width 0) is first
     * forced to 600 by 600. position must be a row bound in that area, otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    static View item(RecyclerView list, int position) {
        if (list.getWidth() == 0) layout(list, 600, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * EXACTLY specs followed by layout at the origin give v a size of exactly w by h, whatever its
     * layout params say.
     */
    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Taps the content type row, fills the page's fields and taps its confirm button. */
    static void confirm(QRCodeActivity a, int type, Class<? extends Fragment> page, int[] ids, String[] texts, int button) {
        // type is the adapter position in the content-type list. ids and texts are parallel
        // arrays, and texts[i] goes into the view with id ids[i].
        item(a.findViewById(R.id.recycler_fragment_msg_qrcode_patern), type).performClick();
        idle();
        // The page root is looked up only after idle, so the page picked by the tap is attached by
        // then.
        View root = fragment(a, page).getView();
        for (int i = 0; i < ids.length; i++) ((TextView) root.findViewById(ids[i])).setText(texts[i]);
        root.findViewById(button).performClick();
        idle();
    }

    /**
     * confirm taps row 3 and then the https button, which fills the address field with the scheme.
     * rest is appended after it before the page's own confirm button is tapped.
     */
    static void enterSite(QRCodeActivity a, String rest) {
        confirm(a, 3, SitePatternFragment.class, new int[0], new String[0], R.id.tv_fragment_site_pattern_https);
        fragment(a, SitePatternFragment.class).getView().<TextView>findViewById(R.id.edt_fragment_address_pattern_ip).append(rest);
        fragment(a, SitePatternFragment.class).getView().findViewById(R.id.bt_fragment_site_pattern).performClick();
        idle();
    }

    static void enterWifi(QRCodeActivity a, String name, String pwd) {
        // root is read before row 2 is tapped, so the wifi page fragment must already be in the
        // tree when enterWifi starts.
        View root = fragment(a, WifiPatternFragment.class).getView();
        item(a.findViewById(R.id.recycler_fragment_msg_qrcode_patern), 2).performClick();
        idle();
        // The protocol field opens a popup list, which is laid out by hand so its rows bind. Row 1
        // is the type that later appears as T:WPA.
        root.findViewById(R.id.tv_fragment_wifi_pattern_protocol).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layout(popup, 300, 400);
        item(popup.findViewById(R.id.recycler_spinnner_type), 1).performClick();
        // confirm taps row 2 again, fills the name and password, and presses the wifi confirm
        // button.
        confirm(a, 2, WifiPatternFragment.class, new int[]{R.id.edt_fragment_wifi_pattern_name, R.id.edt_fragment_wifi_pattern_pwd},
                new String[]{name, pwd}, R.id.bt_fragment_wifi_pattern);
    }

    /** Taps a title of the option tab strip. */
    static void tab(QRCodeActivity a, int index) {
        // The indicator wraps its titles in nested groups. The loop below descends through first
        // children until it reaches a group whose first child is a TextView. Indexes used by the
        // tests: 0 colour, 1 dot style, 2 logo, 4 other.
        ViewGroup strip = a.findViewById(R.id.indicator_fragment_shape);
        while (!(strip.getChildAt(0) instanceof TextView)) strip = (ViewGroup) strip.getChildAt(0);
        strip.getChildAt(index).performClick();
        idle();
    }

    static void pickForeground(QRCodeActivity a) {
        // Opens the colour dialog from the colour tab, taps preset 13 and saves it as the
        // foreground.
        tab(a, 0);
        fragment(a, QrColorFragment.class).getView().findViewById(R.id.rl_qrcode_color_precolor).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        item(d.findViewById(R.id.recycler_dialog_color_picker), 13).findViewById(R.id.view_item_dialog_color_picker).performClick();
        d.findViewById(R.id.img_dialog_color_picker_save).performClick();
        idle();
    }

    /** Opens the image dot grid and taps dot 1; returns the colour of that dot. */
    static int pickDot(QRCodeActivity a) {
        // Switches the style page to image dots and reads dot 1's thumbnail before the click. The
        // cast needs that thumbnail to be a BitmapDrawable, and its centre pixel is returned once
        // idle has run.
        tab(a, 1);
        View root = fragment(a, QrStyleFragment.class).getView();
        root.findViewById(R.id.rb_fragment_qrcode_image).performClick();
        View dot = item(root.findViewById(R.id.recycler_fragment_qrcode_dot_style), 1).findViewById(R.id.img_item_qrcode_dot_style);
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) dot).getDrawable()).getBitmap();
        dot.performClick();
        idle();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Picks a solid green logo through the album picker. */
    static void pickLogo(QRCodeActivity a) throws Exception {
        // Adds an external dir and allows the all-files op so the choose button starts an activity
        // for a result, which the next lines expect.
        tab(a, 2);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class))
                .setMode("android:manage_external_storage", a.getApplicationInfo().uid, a.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        fragment(a, QrLogoImageFragment.class).getView().findViewById(R.id.tv_fragment_qrcode_choose).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        logo.eraseColor(LOGO_GREEN);
        File f = new File(a.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result carries one Photo with the PNG's path under keyOfEasyPhotosResult,
        // delivered as RESULT_OK to the intent that was started.
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(f.getAbsolutePath()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        idle();
    }

    /**
     * Draws the preview view into a new bitmap of its current size. The view must already be laid
     * out, since createBitmap rejects a zero width or height.
     */
    static Bitmap preview(QRCodeActivity a) {
        View v = a.findViewById(R.id.draw_fragment_shape_qrcode);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Compares all 32 ARGB bits, alpha included, so a pixel that differs by one in any channel is
     * not counted.
     */
    static int count(Bitmap b, int color) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px) if (p == color) n++;
        return n;
    }

    /**
     * Reads the maker's pager field directly; after the style tap it holds page 1.
     */
    static void assertPage(QRCodeActivity a, int page) {
        assertEquals(page, a.viewPager.getCurrentItem());
    }
}
