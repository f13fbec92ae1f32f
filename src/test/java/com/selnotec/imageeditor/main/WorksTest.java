/*
 * Covers the Works tab of MainActivity and the ImageRepository under it: rows come back newest
 * first, tapping a tile opens CommonImageActivity, manage mode deletes rows together with their
 * files, and posting event 1001 makes the list reload. setUp routes RxJava's io scheduler to the
 * trampoline so repository work runs at once on the calling thread, and tearDown resets the
 * plugins so no other test inherits that. saveWork puts a real photo in the app photo directory
 * and inserts its row before the activity is built; each UI step is followed by settle so posted
 * and delayed work runs before the asserts.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.CommonImageActivity;
import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.bean.ImageTable;
import com.selnotec.imageeditor.util.AppDirectory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import event.EventTracker;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import repository.ImageRepository;

/** The Works tab: saved works newest first, the viewer, manage/select/delete; and the DAO under it. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    /**
     * One repository both seeds rows and reads them back after the UI acts, so the asserts see the
     * same database the screen changed.
     */
    private final ImageRepository repository = new ImageRepository();

    @Before
    public void setUp() {
        // Without the trampoline, queries would run on a background thread that settle does not
        // wait for, and the grid could still be empty.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private File saveWork(String name, int type) throws Exception {
        // The file must exist on disk because tapping a work whose file is gone shows an error
        // instead of opening the viewer; type is stored as the row's operate type.
        File f = MainTestSupport.writePhoto(new File(AppDirectory.getInstance().getPhotoDir(), name));
        repository.insertImage(f.getPath(), type);
        return f;
    }

    private static void settle() {
        // Advances the paused main looper's clock by 200 ms, which also runs tasks posted with a
        // delay up to that time, not only immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static RecyclerView grid(MainActivity main) {
        // Settling first lets the adapter load its rows before the view is returned.
        settle();
        return main.findViewById(R.id.recyclerView);
    }

    private static void clickItem(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, so
        // callers get the grid through grid, which settles first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void repositoryKeepsRowsNewestFirstAndDeletesById() {
        // insertImage returns the new row id, and a later insert gets a larger id.
        int first = repository.insertImage("/works/a.png", 0);
        int second = repository.insertImage("/works/b.png", 2);
        assertTrue(second > first);
        // queryAll orders newest first, so b.png, inserted second, is at index 0 with operate type
        // 2, a positive timestamp, a date like yyyy-MM-dd HH:mm:ss and no selection.
        List<ImageTable> all = repository.queryAll();
        assertEquals(2, all.size());
        assertEquals("/works/b.png", all.get(0).getImagePath());
        assertEquals(2, all.get(0).getOperateType());
        assertTrue(all.get(0).getTimestamp() > 0);
        assertTrue(all.get(0).getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(all.get(0).getIsSelected());

        // Deleting by id removes only that row; the first insert survives.
        repository.deleteById(second);
        all = repository.queryAll();
        assertEquals(1, all.size());
        assertEquals(first, all.get(0).getId());
    }

    @Test
    public void aSavedWorkOpensInTheViewerWhichSharesIt() throws Exception {
        saveWork("old.png", 0);
        File newest = saveWork("new.png", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(main);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 0 is new.png, the newest work, so the started intent must carry its path and
        // the id of the newest row.
        clickItem(grid, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPath(), open.getStringExtra("image_path"));
        assertEquals(repository.queryAll().get(0).getId(), open.getIntExtra("image_id", -1));

        CommonImageActivity viewer = Robolectric.buildActivity(CommonImageActivity.class, open).setup().get();
        assertEquals(newest.getPath(), ((TextView) viewer.findViewById(R.id.tv_activity_common_image_path)).getText().toString());
        // The test expects the pixel size of the photo saveWork wrote, 40 by 30.
        assertEquals("40x30px", ((TextView) viewer.findViewById(R.id.tv_activity_common_image_px)).getText().toString());
        assertFalse(((TextView) viewer.findViewById(R.id.tv_activity_common_image_size)).getText().toString().isEmpty());
        viewer.findViewById(R.id.tv_certain).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selnotec.imageeditor.fileprovider", stream.getAuthority());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void manageSelectAndDeleteRemoveRowsAndFilesThenShowTheEmptyView() throws Exception {
        File keep = saveWork("keep.png", 0);
        File gone = saveWork("gone.png", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(main);
        View bottomBar = main.findViewById(R.id.edit_bottom_bar);

        main.findViewById(R.id.btn_manage).performClick();
        // The bottom bar shows at once, before any settle.
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        settle();
        // Position 0 is gone.png, the newer of the two, so only that work gets selected.
        clickItem(grid, 0);
        main.findViewById(R.id.tv_delete).performClick();
        settle();
        // Delete asks first through a DialogFragment tagged worksconfirm, and its confirm button
        // lives inside the dialog.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("worksconfirm");
        confirm.getDialog().findViewById(R.id.bt_confirm).performClick();
        settle();

        // Confirming removes the selected file and its row, reloads the grid to one tile and
        // leaves manage mode, hiding the bar.
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(1, repository.queryAll().size());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, bottomBar.getVisibility());

        Thread.sleep(650); // the buttons' click throttle
        // Second round: select all, then delete, removes the last work, and the grid falls back to
        // the empty view.
        main.findViewById(R.id.btn_manage).performClick();
        main.findViewById(R.id.tv_select_all).performClick();
        main.findViewById(R.id.tv_delete).performClick();
        settle();
        confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("worksconfirm");
        confirm.getDialog().findViewById(R.id.bt_confirm).performClick();
        settle();
        assertFalse(keep.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(emptyViewShown(main));
    }

    @Test
    public void deleteWithNothingSelectedOnlyWarns() throws Exception {
        saveWork("a.png", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid(main);
        main.findViewById(R.id.btn_manage).performClick();
        // With nothing selected, delete shows a warning toast and never adds the confirm dialog.
        main.findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals("请先选择要删除的记录", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("worksconfirm"));
    }

    @Test
    public void aRefreshDropsWorksNoLongerSavedAndAMissingFileIsReported() throws Exception {
        File lost = saveWork("lost.png", 0);
        saveWork("other.png", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(main);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The row for lost.png stays while its file goes; at position 1, as the older work,
        // tapping it only shows the file error toast and starts no activity.
        lost.delete();
        clickItem(grid, 1);
        assertEquals("文件已损坏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Rows are removed straight through the repository, which the screen does not see; only
        // posting event 1001 makes the grid reload.
        for (ImageTable t : repository.queryAll()) repository.deleteById(t.getId());
        EventTracker.post(1001, null);
        grid(main);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(emptyViewShown(main));
    }

    @Test
    public void aRecreatedMainScreenStillRefreshesItsWorks() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The work is saved after recreation, so a count of 1 on the new instance shows the event
        // reaches the live activity.
        controller.recreate();
        saveWork("new.png", 0);
        EventTracker.post(1001, null);
        assertEquals(1, grid(controller.get()).getAdapter().getItemCount());
    }

    /**
     * The empty view is found by its text, not by an id: true when a shown TextView under ll_root
     * displays works_empty.
     */
    private static boolean emptyViewShown(MainActivity main) {
        return hasText(main.findViewById(R.id.ll_root), main.getString(R.string.works_empty));
    }

    private static boolean hasText(View v, String text) {
        // A matching but hidden TextView returns false for itself, and the parent loop goes on to
        // its siblings; isShown also needs every ancestor to be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
