/*
 * Hosts the puzzle (collage) editor: it reads image paths and a piece count from the launch
 * intent, decodes the images off the main thread in LoadBitmapsTask, and only when that finishes
 * builds the PuzzleView and the horizontal list of other layouts for the same count. Edits act on
 * the piece last reported by the selection listener, through the menu buttons and one shared
 * SeekBar whose meaning editMode switches. The rotations list holds one angle per entry of
 * bitmaps, index for index, so rotation can be applied as a change from the stored angle.
 * Completing draws the container into a bitmap and hands it to SaveBitmapTask, which writes a PNG,
 * records it and opens the result screen.
 */
package com.selnotec.imageeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.PermissionX;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.PuzzleAdapter;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.selnotec.imageeditor.views.DragFloatActionButton;
import com.cjs.easyphotos.models.album.entity.Photo;
import com.cjs.easyphotos.models.puzzle.PuzzleLayout;
import com.cjs.easyphotos.models.puzzle.PuzzlePiece;
import com.cjs.easyphotos.models.puzzle.PuzzleUtils;
import com.cjs.easyphotos.models.puzzle.PuzzleView;
import com.cjs.easyphotos.models.puzzle.template.slant.NumberSlantLayout;
import com.cjs.easyphotos.models.puzzle.template.straight.NumberStraightLayout;

import com.permissionx.guolindev.callback.RequestCallback;

import repository.ImageRepository;
import event.EventTracker;
import photopicker.PhotoPickerBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Values of editMode that tell the SeekBar listener which property its progress drives; any
     * other value, including the initial 0, falls to padding.
     */
    public static final int MODE_ROTATE = 1;
    public static final int MODE_RADIAN = 2;
    public static final int MODE_PADDING = 3;

    private PuzzleView puzzleView;
    private RecyclerView layoutRecycler;

    private LinearLayout pieceMenu;
    private ImageView replaceButton;
    private ImageView rotateButton;
    private ImageView mirrorButton;
    private ImageView flipButton;
    private ImageView cornerButton;
    private ImageView paddingButton;
    private SeekBar seekBar;
    private FrameLayout container;
    private TextView completeText;
    private ImageView cancelButton;
    private DragFloatActionButton floatButton;
    private LinearLayout pieceMask;

    /**
     * Decoded images in piece order; filled by LoadBitmapsTask on a background thread, then edited
     * in place at selectedPiece when a piece's image is replaced.
     */
    private List<Bitmap> bitmaps;
    private ArrayList<String> imagePaths;
    /**
     * Number of pieces in the layout: the number of paths capped at nine in random mode, otherwise
     * the count chosen in the layout list; zero ends the activity.
     */
    private int pieceCount = 0;
    /**
     * Count from the layout list that LoadBitmapsTask pads bitmaps up to with placeholder images;
     * it stays 0 in random mode, so no padding happens there.
     */
    private int puzzleCount;
    /**
     * Index into layouts of the template chosen before entry; stays 0 in random mode.
     */
    private int puzzlePosition;

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Piece index last reported by the PuzzleView selection listener; used to index both rotations
     * and bitmaps.
     */
    private int selectedPiece = 0;
    private int editMode;
    private PuzzleAdapter adapter;
    private List<PuzzleLayout> layouts;
    /**
     * Current angle in degrees per piece, parallel to bitmaps; the SeekBar passes rotate only the
     * difference from this stored value.
     */
    private List<Integer> rotations = new ArrayList<>();
    /**
     * Piece menu buttons whose selected state selectMenuButton keeps exclusive.
     */
    private List<ImageView> menuButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        initViews();
        initData();
    }

    /**
     * Reads the launch extras, derives pieceCount and starts decoding; initViews must already have
     * run, since the puzzle view is configured when decoding finishes.
     */
    public void initData() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Intent photoIntent = getIntent();
        boolean isRandom = photoIntent.getBooleanExtra("is_random", false);
        imagePaths = (ArrayList<String>) photoIntent.getSerializableExtra("image_path");

        if (isRandom) {
            // At most nine images are used, e.g. 12 paths give 9 pieces and 4 paths give 4.
            pieceCount = imagePaths.size() <= 9 ? imagePaths.size() : 9;
        } else {
            // Both counts come from the same extra, so the piece count equals the count of the
            // chosen layout.
            puzzleCount = photoIntent.getIntExtra("puzzleCount", 0);
            pieceCount = photoIntent.getIntExtra("puzzleCount", 0);
            puzzlePosition = photoIntent.getIntExtra("puzzlePosition", 0);
        }
        bitmaps = new ArrayList<>();
        // With no pieces there is nothing to lay out, so a toast is shown and the activity closes
        // before any loading starts.
        if (pieceCount == 0) {
            Toast.makeText(this, "发现图片为空！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Candidate templates for this piece count; initPuzzleView picks one with puzzlePosition.
        layouts = PuzzleUtils.getPuzzleLayouts(pieceCount);
        new LoadBitmapsTask().execute(imagePaths);
    }

    public void initViews() {
        puzzleView = findViewById(R.id.img_activity_puzzle);
        layoutRecycler = findViewById(R.id.recycler_activity_puzzle);

        pieceMenu = findViewById(R.id.ll_activity_puzzle_piece_menu);
        replaceButton = findViewById(R.id.img_activity_puzzle_replace);
        rotateButton = findViewById(R.id.img_activity_puzzle_rotate);
        mirrorButton = findViewById(R.id.img_activity_puzzle_mirror);
        flipButton = findViewById(R.id.img_activity_puzzle_flip);
        cornerButton = findViewById(R.id.img_activity_puzzle_corner);
        paddingButton = findViewById(R.id.img_activity_puzzle_padding);
        seekBar = findViewById(R.id.sb_activity_puzzle);
        container = findViewById(R.id.frame_activity_puzzle_container);
        completeText = findViewById(R.id.tv_activity_puzzle_complete);
        cancelButton = findViewById(R.id.img_activity_puzzle_cancel);
        floatButton = findViewById(R.id.float_activity_puzzle);
        pieceMask = findViewById(R.id.ll_activity_puzzle_piece_mask);

        menuButtons.add(replaceButton);
        menuButtons.add(rotateButton);
        menuButtons.add(mirrorButton);
        menuButtons.add(flipButton);
        menuButtons.add(cornerButton);
        menuButtons.add(paddingButton);

        replaceButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        cornerButton.setOnClickListener(this);
        paddingButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        completeText.setOnClickListener(this);
        floatButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // One SeekBar serves three edits; editMode, set in onClick, picks which one.
                switch (editMode) {
                    case MODE_ROTATE:
                        // Rotation is applied as the change from the stored angle, e.g. stored 30
                        // and progress 45 rotate by 15, and 45 is then stored for the selected
                        // piece.
                        puzzleView.rotate(progress - rotations.get(selectedPiece));
                        // remove(int) followed by add at the same index overwrites that entry,
                        // keeping the list the same size as bitmaps.
                        rotations.remove(selectedPiece);
                        rotations.add(selectedPiece, progress);
                        break;
                    case MODE_RADIAN:
                        puzzleView.setPieceRadian(progress);
                        break;
                    default:
                        puzzleView.setPiecePadding(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });
    }

    /**
     * Builds the first PuzzleView from the template at puzzlePosition and connects piece selection
     * to the menu; must run after bitmaps are loaded, since it ends by adding them.
     */
    public void initPuzzleView() {
        PuzzleLayout puzzleLayout = layouts.get(puzzlePosition);
        int theme = 0;
        int type;
        // The template's concrete class picks the type code for PuzzleUtils.getPuzzleLayout: 0 for
        // slant, 1 for straight, and any other class gets type 0 with theme 0.
        if (puzzleLayout instanceof NumberSlantLayout) {
            type = 0;
            theme = ((NumberSlantLayout) puzzleLayout).getTheme();
        } else if (puzzleLayout instanceof NumberStraightLayout) {
            type = 1;
            theme = ((NumberStraightLayout) puzzleLayout).getTheme();
        }else {
            type = 0;
        }
        puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(type, pieceCount, theme));

        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece puzzlePiece, int position) {
                // A null piece means nothing is selected, so the menu and SeekBar are hidden and
                // replace becomes the highlighted button again.
                if (puzzlePiece == null) {
                    pieceMenu.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    selectMenuButton(R.id.img_activity_puzzle_replace);
                    return;
                }
                // Moving to a different piece drops the active tool, so a SeekBar set up for one
                // piece is not left driving another.
                if (selectedPiece != position) {
                    selectMenuButton(R.id.img_activity_puzzle_replace);
                    seekBar.setVisibility(View.GONE);
                }
                pieceMenu.setVisibility(View.VISIBLE);
                selectedPiece = position;
            }
        });

        refreshPieces();
    }

    /**
     * Fills the horizontal template picker for the same piece count and highlights the template in
     * use; picking another applies it, re-adds the same bitmaps and clears selection and stored
     * angles.
     */
    public void initLayoutList() {
        adapter = new PuzzleAdapter();
        adapter.setListener(new PuzzleAdapter.OnPuzzleSelectListener() {
            @Override
            public void onPuzzleSelected(int type, int position) {
                puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(type, pieceCount, position));
                refreshPieces();
                resetPieceState();
            }
        });
        layoutRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        layoutRecycler.setAdapter(adapter);
        adapter.setLayouts(PuzzleUtils.getPuzzleLayouts(pieceCount));
        adapter.setSelectedIndexAndRefresh(puzzlePosition);
    }

    public void refreshPieces() {
        puzzleView.addPieces(bitmaps);
    }

    /**
     * Clears selection after a layout change and sets every stored angle back to 0, so later
     * rotation deltas start from zero.
     */
    public void resetPieceState() {
        selectedPiece = 0;
        pieceMenu.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        // Removing and re-adding at index i overwrites entry i in place, so the size never changes
        // during the loop.
        for (int i = 0; i < rotations.size(); i++) {
            rotations.remove(i);
            rotations.add(i, 0);
        }
    }

    /**
     * Sets the range before the position; the float is truncated, e.g. 12.7 becomes 12, and the
     * progress change also reaches onProgressChanged, so for rotation the delta applied is 0.
     */
    public void setSeekBarValue(int maxValue, float progress) {
        seekBar.setMax(maxValue);
        seekBar.setProgress((int) progress);
    }

    /**
     * Highlights only the button whose id matches; an id not among menuButtons leaves all of them
     * unselected.
     */
    public void selectMenuButton(int viewId) {
        for (ImageView button : menuButtons) {
            if (button.getId() == viewId)
                button.setSelected(true);
            else
                button.setSelected(false);
        }
    }

    /**
     * Asks for storage read and write permission and, only when all are granted, opens the photo
     * picker for one image with request code 188, which onActivityResult checks; otherwise a long
     * toast is shown.
     */
    private void requestStoragePermission() {
        PermissionX
                .init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            PhotoPickerBuilder.createAlbum(PuzzleActivity.this, false, false, GlideImageLoader.getInstance())
                                    .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                                    .setCount(1)
                                    .setPuzzleMenu(false)
                                    .setCleanMenu(false)
                                    .start(188);
                        } else {
                            Toast.makeText(PuzzleActivity.this, "需要访问手机存储权限，请前往手机设置开启", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Handles the picker result: the first returned photo is loaded as a bitmap through Glide with
     * fitCenter and, when it arrives, takes the place of the selected piece's image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 188) {
            ArrayList<Photo> result = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (result != null && result.get(0) != null) {
                Photo photo = result.get(0);
                Glide.with(PuzzleActivity.this)
                        .asBitmap()
                        .load(photo.path)
                        .fitCenter()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    // Both parallel lists are updated at selectedPiece, so a later
                                    // rotation starts from 0 and a later layout change re-adds the
                                    // new image.
                                    rotations.remove(selectedPiece);
                                    rotations.add(selectedPiece, 0);

                                    bitmaps.remove(selectedPiece);
                                    bitmaps.add(selectedPiece, resource);

                                    puzzleView.replace(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }
    }

    /**
     * Dispatches taps on the menu buttons, cancel, complete and the floating button; tools that
     * take a value show the SeekBar with their range and the current value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_puzzle_replace:
                selectMenuButton(R.id.img_activity_puzzle_replace);
                seekBar.setVisibility(View.GONE);
                requestStoragePermission();
                break;
            case R.id.img_activity_puzzle_rotate:
                selectMenuButton(R.id.img_activity_puzzle_rotate);
                rotateButton.setSelected(true);
                seekBar.setVisibility(View.VISIBLE);
                editMode = MODE_ROTATE;
                // Range 0 to 360 degrees, starting from the selected piece's stored angle.
                setSeekBarValue(360, rotations.get(selectedPiece));
                break;
            case R.id.img_activity_puzzle_mirror:
                selectMenuButton(R.id.img_activity_puzzle_mirror);
                puzzleView.flipHorizontally();
                seekBar.setVisibility(View.GONE);
                break;
            case R.id.img_activity_puzzle_flip:
                selectMenuButton(R.id.img_activity_puzzle_flip);
                puzzleView.flipVertically();
                seekBar.setVisibility(View.GONE);
                break;
            case R.id.img_activity_puzzle_corner:
                selectMenuButton(R.id.img_activity_puzzle_corner);
                seekBar.setVisibility(View.VISIBLE);
                editMode = MODE_RADIAN;
                // Corner radius range 0 to 100, starting from the PuzzleView's current radius.
                setSeekBarValue(100, puzzleView.getPieceRadian());
                break;
            case R.id.img_activity_puzzle_padding:
                selectMenuButton(R.id.img_activity_puzzle_padding);
                seekBar.setVisibility(View.VISIBLE);
                editMode = MODE_PADDING;
                // Padding range 0 to 50, starting from the PuzzleView's current padding.
                setSeekBarValue(50, puzzleView.getPiecePadding());
                break;
            case R.id.tv_activity_puzzle_complete:
                completePuzzle();
                break;
            case R.id.img_activity_puzzle_cancel:
                finish();
                break;
            case R.id.float_activity_puzzle:
                // The floating button toggles: with the menu open it clears the handled piece and
                // hides the tools; otherwise it resets the PuzzleView and shows the menu.
                if (pieceMenu.getVisibility() == View.VISIBLE) {
                    puzzleView.clearHandling();
                    puzzleView.invalidate();

                    pieceMenu.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    selectMenuButton(R.id.img_activity_puzzle_replace);
                } else {
                    puzzleView.reset();
                    pieceMenu.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides every editing overlay and clears piece handling before drawing, so the capture holds
     * only the puzzle; the container is then drawn into an ARGB_8888 bitmap of its current size
     * and saved in the background.
     */
    private void completePuzzle() {
        pieceMenu.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        floatButton.setVisibility(View.GONE);
        pieceMask.setVisibility(View.GONE);
        puzzleView.clearHandling();
        puzzleView.invalidate();

        Bitmap contentBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(contentBitmap);
        container.draw(contentCanvas);
        new SaveBitmapTask().execute(contentBitmap);
    }

    /**
     * 异步加载图像列表
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadBitmapsTask extends AsyncTask<List<String>, Void, Boolean> {

        public LoadBitmapsTask() {

        }

        /**
         * Decodes each path with the screen width and half the screen height as the requested
         * size, skipping null results; any exception stops the loop and reports failure, leaving
         * bitmaps partly filled.
         */
        @Override
        public Boolean doInBackground(List<String>... paths) {
            for (String path : paths[0]) {
                try {
                    Bitmap sample = BitmapUtils.decodeSampledBitmap(path, screenWidth, screenHeight / 2);
                    if (sample != null) {
                        bitmaps.add(sample);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        /**
         * Runs on the main thread and acts only on success: it pads bitmaps with the placeholder
         * drawable up to puzzleCount, e.g. 2 decoded images for 4 pieces add 2 placeholders, adds
         * one 0 angle per bitmap, then builds the view before the layout list.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                int listSize = bitmaps.size();
                for (int i = 0; i < (puzzleCount - listSize); i++) {
                    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_puzzle_replace));
                }
                for (Bitmap bitmap : bitmaps) {
                    rotations.add(0);
                }
                initPuzzleView();
                initLayoutList();
            }
        }
    }

    /**
     * 生成文件
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * Target file in the app photo directory, named by the current time in milliseconds with a
         * .png suffix; fixed when the task is constructed.
         */
        private String savePath;

        /**
         * Dialog that neither touch outside nor back can dismiss; shown in onPreExecute and
         * dismissed when saving ends.
         */
        private final ProgressDialog progressDialog;

        public SaveBitmapTask() {
            savePath = AppDirectory.getInstance().getPhotoDir() + File.separator + System.currentTimeMillis() + ".png";

            progressDialog = new ProgressDialog(PuzzleActivity.this);
            progressDialog.setMessage("正在保存，请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Bitmap... bitmaps) {
            return BitmapUtils.saveAsPng(savePath, bitmaps[0]);
        }

        /**
         * On success records the file with ImageRepository, posts an event through EventTracker,
         * opens CommonImageActivity with the returned id and the path, and closes the editor; on
         * failure only the dialog is dismissed.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                int imageId = new ImageRepository().insertImage(savePath, 1);
                EventTracker.post(1001, null);

                Intent imageIntent = new Intent(PuzzleActivity.this, CommonImageActivity.class);
                imageIntent.putExtra("image_id", imageId);
                imageIntent.putExtra("image_path", savePath);
                startActivity(imageIntent);
                PuzzleActivity.this.finish();
            }
        }
    }

}
