/*
 * Robolectric tests of text stickers. The dialog's colour, bold, alignment, shadow and stroke
 * choices reach the sticker's TextStickerOptions and its saved pixels, and a tapped sticker
 * reopens the dialog on the same options. A font row downloads its file from a server started for
 * the test. TextPreviewView is also drawn directly to check transparency and refresh. Each test
 * opens a fresh editor in setUp through StickerTestSupport; shot measures and draws a view at a
 * fixed 400x200 so previews can be compared pixel by pixel.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.StickerTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.server.StandInServer;
import com.selnotec.imageeditor.views.TextPreviewView;
import com.xinlan.imageeditlibrary.dragon.FontInfo;
import com.xinlan.imageeditlibrary.dragon.MixView;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptions;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text stickers: the dialog's options reach the sticker, the sticker can be edited again, and it is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    private EditActivity a;
    private MixView mix;

    @Before
    public void setUp() throws Exception {
        a = openEditor();
        mix = a.findViewById(R.id.mix_activity_edit);
    }

    @Test
    public void textWithOptionsIsPlacedEditedAndSaved() {
        a.findViewById(R.id.rl_activity_edit_text).performClick();
        // The dialog hides MixView while it is open; saving shows it again.
        assertEquals(View.GONE, mix.getVisibility());
        ((EditText) a.findViewById(R.id.edt_dialog_text_sticker)).setText("HH");
        // Item 7 of the colour list; clickItem does the scrolling and waiting.
        clickItem(a.findViewById(R.id.recylcer_dialog_text_color), 7, R.id.view_item_text_sticker_color);   // yellow
        a.findViewById(R.id.tv_dialog_text_bold).performClick();
        a.findViewById(R.id.tv_dialog_text_center).performClick();
        a.findViewById(R.id.tv_dialog_text_title_shadow).performClick();
        a.findViewById(R.id.tv_text_sticker_strokeblack).performClick();
        View preview = a.findViewById(R.id.preview_dialog_text_sticker);
        // Draws the preview at its laid-out size, which must be non-zero since createBitmap
        // rejects a zero width or height; over 50 yellow pixels shows the chosen colour reached
        // it.
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new android.graphics.Canvas(shot));
        assertTrue("preview shows no yellow text", count(shot, Color.YELLOW) > 50);
        a.findViewById(R.id.img_dialog_text_sticker_save).performClick();

        assertEquals(View.VISIBLE, mix.getVisibility());
        assertEquals(1, mix.getBank().size());
        TextStickerOptions o = ((TextStickerItem) mix.getBank().get(0)).getOptions();
        assertEquals("HH", o.getText());
        assertEquals(Color.YELLOW, o.getTextColor());
        assertTrue(o.isBold());
        // One tap on the alignment label gives align 1; stroke type 2 and width 4 are the values
        // the black stroke button leaves.
        assertEquals(1, o.getAlign());
        assertEquals(2, o.getStrokeType());
        assertEquals(4, o.getStrokeWidth());

        // tapping the sticker opens the tools; "edit" reopens the dialog on the same options
        tap(mix, mix.getWidth() / 2f, mix.getHeight() / 2f);
        // The tap at the view's middle hits the sticker because a new text sticker starts centred;
        // the tools label then reads 编辑文字.
        TextView edit = a.findViewById(R.id.tv_fragment_sticker_tools_edit);
        assertEquals("编辑文字", edit.getText().toString());
        edit.performClick();
        EditText input = a.findViewById(R.id.edt_dialog_text_sticker);
        assertEquals("HH", input.getText().toString());
        // The label shows 居左 again, the same text as after the one tap, so the dialog restored the
        // sticker's alignment.
        assertEquals("居左", ((TextView) a.findViewById(R.id.tv_dialog_text_center)).getText().toString());
        input.setText("HHH");
        a.findViewById(R.id.img_dialog_text_sticker_save).performClick();
        assertEquals(1, mix.getBank().size());
        // o was read before the edit and now holds the new text while the bank still has one
        // sticker, so editing updates the existing options rather than adding a sticker.
        assertEquals("HHH", o.getText());

        Bitmap saved = save(a);
        assertTrue("no yellow text in the saved file", count(saved, Color.YELLOW) > 50);
        // The photo is only blue and white, so black pixels in the saved file come from the text
        // outline.
        assertTrue("no black outline in the saved file", count(saved, Color.BLACK) > 20);
    }

    @Test
    public void fontIsDownloadedFromTheServerAndSelected() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        StandInServer server = StandInServer.start(app());
        try {
            a.findViewById(R.id.rl_activity_edit_text).performClick();
            ((EditText) a.findViewById(R.id.edt_dialog_text_sticker)).setText("Hi");
            a.findViewById(R.id.tv_dialog_text_typeface).performClick();
            RecyclerView fonts = a.findViewById(R.id.recycler_dialog_text_typeface);
            // Ten font rows; row 1's download icon shows until its file has been fetched.
            assertEquals(10, fonts.getAdapter().getItemCount());
            // row 0 is the built-in font; row 1 (font2) is still on the server
            waitUntil(() -> fonts.findViewHolderForAdapterPosition(1) != null);
            View download = fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
            assertEquals(View.VISIBLE, download.getVisibility());
            clickItem(fonts, 1, R.id.rl_item_text_sticker_typeface);
            // Where the download is expected: fonts/font2.ttf under the app's external files
            // directory.
            File file = new File(app().getExternalFilesDir(""), "fonts/font2.ttf");
            // Re-reads row 1's holder on each pass instead of keeping the first one, and ends when
            // its download icon turns INVISIBLE.
            waitUntil(() -> fonts.findViewHolderForAdapterPosition(1) != null && fonts.findViewHolderForAdapterPosition(1)
                    .itemView.findViewById(R.id.img_item_text_sticker_typeface_download).getVisibility() == View.INVISIBLE);
            // Matching the length of the file under StandInServer.BASE means the whole file was
            // written.
            assertEquals(new File(StandInServer.BASE, "fonts/font2.ttf").length(), file.length());
            a.findViewById(R.id.img_dialog_text_sticker_save).performClick();

            // After saving, the sticker's FontInfo names font2, is marked selected, points at the
            // downloaded file and has a loaded typeface.
            FontInfo font = ((TextStickerItem) mix.getBank().get(0)).getOptions().getFontInfo();
            assertEquals("font2", font.name);
            assertTrue(font.selected);
            assertEquals(file.getAbsolutePath(), font.filePath);
            assertNotNull(font.typeface);
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyTextAddsNothingAndANewStickerStartsCentred() {
        a.findViewById(R.id.rl_activity_edit_text).performClick();
        // One tap changes the label from 居中 to 居左.
        TextView align = a.findViewById(R.id.tv_dialog_text_center);
        align.performClick();
        assertEquals("居左", align.getText().toString());
        // Saving with no text adds no sticker but still shows MixView again.
        a.findViewById(R.id.img_dialog_text_sticker_save).performClick();
        assertEquals(0, mix.getBank().size());
        assertEquals(View.VISIBLE, mix.getVisibility());

        a.findViewById(R.id.rl_activity_edit_text).performClick();
        // Reopening shows 居中 again, so a new dialog does not keep the last alignment; one tap then
        // gives align 1.
        assertEquals("居中", align.getText().toString());
        ((EditText) a.findViewById(R.id.edt_dialog_text_sticker)).setText("A");
        align.performClick();
        a.findViewById(R.id.img_dialog_text_sticker_save).performClick();
        assertEquals(1, ((TextStickerItem) mix.getBank().get(0)).getOptions().getAlign());
    }

    private static Bitmap shot(View v) {
        // Exact measure specs and a fixed layout give the view 400x200 whether or not it sits in a
        // window, and it then draws into a bitmap of that size.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 200);
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void previewTextTakesTheTransparency() {
        a.findViewById(R.id.rl_activity_edit_text).performClick();
        ((EditText) a.findViewById(R.id.edt_dialog_text_sticker)).setText("HH");
        ((SeekBar) a.findViewById(R.id.sb_dialog_text_transparence)).setProgress(255);
        // With the transparency bar at 255, every pixel of the preview has alpha 0, text included.
        Bitmap b = shot(a.findViewById(R.id.preview_dialog_text_sticker));
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) assertEquals(0, Color.alpha(b.getPixel(x, y)));
    }

    @Test
    public void previewRefreshesBeforeItsFirstDraw() {
        // No assertion: the test passes if refresh runs without throwing on a preview that was
        // never measured or drawn.
        TextPreviewView v = new TextPreviewView(a);
        v.setTextStickerOptionBean(new TextStickerOptions());
        v.refresh();
    }

    @Test
    public void aRefreshedPreviewPaintsItsTextOnce() {
        TextStickerOptions o = new TextStickerOptions();
        o.setText("HH");
        o.setTextColor(Color.RED);
        // plain and refreshed share the same options; only refreshed is drawn, refreshed and drawn
        // again, so equal pixels mean a refresh after a draw leaves the next frame unchanged.
        TextPreviewView plain = new TextPreviewView(a), refreshed = new TextPreviewView(a);
        plain.setTextStickerOptionBean(o);
        refreshed.setTextStickerOptionBean(o);
        refreshed.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, 200));
        // This first shot measures and draws refreshed before refresh() runs; its layout params do
        // not matter because shot sets the size itself.
        shot(refreshed);
        refreshed.refresh();
        assertTrue(shot(plain).sameAs(shot(refreshed)));
    }
}
