/*
 * Builds an inline text-sticker editor panel that is inflated once and added to or removed from a
 * parent view group as needed. Every control writes straight into one shared TextStickerOptions
 * object, and the preview view is handed that same object. A caller starts a session with reset()
 * for a new sticker or bindOptionBean() to edit an existing one, then calls show(). The save
 * button passes the options to the listener through onSave or update and hides the panel. The font
 * list combines a built-in entry, font files found on external storage, and download entries for
 * FontBean values not found among them.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.TextStickerColorAdapter;
import com.selnotec.imageeditor.adapter.TextStickerTypefaceAdapter;
import com.selnotec.imageeditor.bean.FontBean;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.popwin.ColorPickerDialog;
import com.selnotec.imageeditor.views.TextPreviewView;
import com.xinlan.imageeditlibrary.dragon.FontInfo;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and seek-bar listener, so onClick and onProgressChanged dispatch on the id
 * of the view that fired.
 */
public class TextStickerDialog implements EditHelper, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The mode decides what save does: MODE_NEW hands the options to onSave, while MODE_EDIT only
     * calls update because the bound object was changed in place.
     */
    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Save callback that also extends OperateView; this panel calls its show() when shown and its
     * reset() when hidden.
     */
    public interface TextStickerEditListener extends OperateView {
        void onSave(TextStickerOptions textStickerOptionBean);

        void update();
    }

    private int mode;
    /**
     * Options being edited. reset() replaces them, bindOptionBean() swaps in a caller's object,
     * and a save sets them to null, so one of those two methods must run before the controls are
     * used again.
     */
    private TextStickerOptions optionBean;
    private TextStickerEditListener listener;
    private EditText textInput;
    private ImageView clearButton;
    private ImageView saveButton;
    private TextView styleView;
    private TextView typefaceView;
    private TextView colorView;
    private TextView transparencyView;
    private TextView shadowView;
    private TextView alignCenterView;
    private TextView boldView;
    private TextView colorMoreView;
    private TextView titleShadowView;
    private TextView shadowRadiusView;
    private LinearLayout titleLayout;
    private LinearLayout shadowLayout;
    private RelativeLayout styleLayout;
    private RecyclerView typefaceList;
    private RecyclerView colorList;
    private SeekBar transparencyBar;
    private SeekBar shadowRadiusBar;

    private TextView strokeWhiteView;
    private TextView strokeBlackView;
    private SeekBar strokeWidthBar;

    private View rootView;
    /**
     * Records whether rootView is attached to parent, so show and hide add or remove it at most
     * once; adding a view that already has a parent would throw.
     */
    private boolean shown;
    private TextPreviewView previewView;
    private LayoutInflater inflater;
    private ViewGroup parent;

    private TextStickerTypefaceAdapter typefaceAdapter;
    private TextStickerColorAdapter colorAdapter;
    /**
     * Backing list of the typeface adapter; when it is reassigned on reload, the adapter is given
     * the new list as well.
     */
    private List<FontInfo> fontOptions = new ArrayList<>();
    private Context context;

    /**
     * The order matters: views must be found before listeners are attached, and before init()
     * binds adapters to the recycler views.
     */
    public TextStickerDialog(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViews();
        bindListeners();
        init();
    }

    /**
     * Selects one tab in the title row and gives it 18-size bold text, and sets every other tab to
     * 16-size normal text. Each child of titleLayout is cast to TextView, so the row must contain
     * only TextViews.
     */
    private void selectTab(TextView target) {
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            TextView tab = (TextView) titleLayout.getChildAt(i);
            if (tab == target) {
                tab.setSelected(true);
                tab.setTextSize(18);
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.setTextSize(16);
                tab.setSelected(false);
            }
        }
    }

    /**
     * Starts a new-sticker session with a fresh options object and returns the controls to their
     * defaults.
     */
    public void reset() {
        // The new object is assigned first, so the seek-bar and text-watcher callbacks fired by
        // the setters below write into it rather than into the previous options.
        optionBean = new TextStickerOptions();

        //默认选择样式标签
        styleView.performClick();
        typefaceList.scrollToPosition(0);
        styleView.performClick();

        mode = MODE_NEW;//默认为创建模式
        // The default color is applied in three places that must agree: the input text, its hint
        // and the stored options.
        int defaultColor = Color.parseColor("#4caf50");
        textInput.setTextColor(defaultColor);
        textInput.setHintTextColor(defaultColor);
        optionBean.setTextColor(defaultColor);

        boldView.setSelected(false);
        shadowView.setSelected(false);
        alignCenterView.setText("居中");
        alignCenterView.setTextColor(context.getResources().getColor(R.color.color_text_gray));

        transparencyBar.setProgress(0);
        shadowRadiusBar.setProgress(0);

        strokeWhiteView.setSelected(false);
        strokeBlackView.setSelected(false);
        // setProgress notifies the listener only when the value changes, so a bar already at 4
        // would pass nothing to the new options; that is why the width is also set directly.
        strokeWidthBar.setProgress(4);
        optionBean.setStrokeWidth(4);

        // Only the first font, which is the built-in default, stays marked as selected in the
        // grid.
        for (int i = 0; i < fontOptions.size(); i++) {
            FontInfo fInfo = fontOptions.get(i);
            if (i == 0) {
                fInfo.selected = true;
            } else {
                fInfo.selected = false;
            }
        }
        typefaceAdapter.notifyDataSetChanged();

        textInput.setText("");
        // The preview receives the same object that the controls mutate.
        previewView.setTextStickerOptionBean(optionBean);
    }

    protected void init() {
        initColorList();
        initTypefaceList();
    }

    /**
     * Offers ten fixed colors in a horizontal list. A tap recolors the input text and hint and
     * stores the color in the current options, which are the same three updates the full color
     * picker makes.
     */
    private void initColorList() {
        colorAdapter = new TextStickerColorAdapter(new int[]{Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.RED,
                Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA}, context);

        colorAdapter.setListener(
                new TextStickerColorAdapter.OnStickerColorClickListener() {
                    @Override
                    public void onColorClick(int newColor) {
                        textInput.setTextColor(newColor);
                        textInput.setHintTextColor(newColor);
                        optionBean.setTextColor(newColor);
                    }
                }
        );

        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
    }

    /**
     * Fills the two-column typeface grid; picking an entry stores its FontInfo on the current
     * options.
     */
    private void initTypefaceList() {
        fontOptions = loadFontOptions();
        typefaceAdapter = new TextStickerTypefaceAdapter(context, fontOptions);
        typefaceAdapter.setListener(
                new TextStickerTypefaceAdapter.OnTypefaceSelectedListener() {
                    @Override
                    public void onTypefaceSelected(FontInfo fontInfo) {
                        optionBean.setFontInfo(fontInfo);
                    }
                }
        );
        typefaceList.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        typefaceList.setHasFixedSize(true);
        typefaceList.setAdapter(typefaceAdapter);
    }

    private void findViews() {
        // Inflated with attachToRoot false, so parent only supplies layout parameters and show()
        // decides when the panel actually enters it.
        rootView = inflater.inflate(R.layout.dialog_text_sticker, parent, false);

        previewView = rootView.findViewById(R.id.preview_dialog_text_sticker);
        textInput = rootView.findViewById(R.id.edt_dialog_text_sticker);
        clearButton = rootView.findViewById(R.id.img_dialog_text_sticker_clear);
        saveButton = rootView.findViewById(R.id.img_dialog_text_sticker_save);
        titleLayout = rootView.findViewById(R.id.ll_dialog_text_sticker_title);
        styleView = rootView.findViewById(R.id.tv_dialog_text_style);
        titleShadowView = rootView.findViewById(R.id.tv_dialog_text_title_shadow);

        strokeWhiteView = rootView.findViewById(R.id.tv_text_sticker_strokewhite);
        strokeBlackView = rootView.findViewById(R.id.tv_text_sticker_strokeblack);
        strokeWidthBar = rootView.findViewById(R.id.sb_text_sticker_stroke_width);

        typefaceView = rootView.findViewById(R.id.tv_dialog_text_typeface);
        styleLayout = rootView.findViewById(R.id.rl_dialog_text_style);
        colorView = rootView.findViewById(R.id.tv_dialog_text_color);
        colorList = rootView.findViewById(R.id.recylcer_dialog_text_color);
        colorMoreView = rootView.findViewById(R.id.tv_dialog_text_color_more);
        transparencyView = rootView.findViewById(R.id.tv_dialog_text_transparence);
        transparencyBar = rootView.findViewById(R.id.sb_dialog_text_transparence);
        shadowView = rootView.findViewById(R.id.tv_dialog_text_shadow);
        alignCenterView = rootView.findViewById(R.id.tv_dialog_text_center);
        boldView = rootView.findViewById(R.id.tv_dialog_text_bold);
        typefaceList = rootView.findViewById(R.id.recycler_dialog_text_typeface);
        shadowLayout = rootView.findViewById(R.id.ll_dialog_text_shadow);
        shadowRadiusView = rootView.findViewById(R.id.tv_dialog_text_shadowRadius);
        shadowRadiusBar = rootView.findViewById(R.id.sb_dialog_text_shadowRadius);

        styleView.setSelected(true);
    }

    /**
     * Returns the fonts found on storage plus download placeholders for missing FontBean entries;
     * the built-in default is always the first element.
     */
    public List<FontInfo> loadFontOptions() {
        return addMissingFonts(loadFonts(context));
    }

    /**
     * Appends one download entry for each FontBean whose fileName equals no existing entry's name.
     * The match is exact and case sensitive, so a stored file X.ttf satisfies a FontBean whose
     * fileName is X. The download path is the webdir string resource followed by downPath, and the
     * preview image is looked up under fonts/ by the same name.
     */
    private List<FontInfo> addMissingFonts(List<FontInfo> fonts) {
        for (FontBean fontBean : FontBean.values()) {
            boolean found = false;
            for (FontInfo fontInfo : fonts) {
                if (fontInfo.name.equals(fontBean.fileName)) {
                    found = true;
                }
            }
            if (!found) {
                FontInfo fontInfo = new FontInfo();
                fontInfo.name = fontBean.fileName;
                fontInfo.downloadPath = context.getString(R.string.webdir) + fontBean.downPath;
                fontInfo.sourceType = 2;
                fontInfo.previewPath = "fonts/" + fontBean.fileName + ".png";
                fontInfo.downloadState = 1;
                fonts.add(fontInfo);
            }
        }

        return fonts;
    }

    /**
     * Starts the list with a built-in entry named font1, selected by default, then adds one entry
     * for each usable file in the fonts folder under the app's external files directory.
     */
    public List<FontInfo> loadFonts(Context context) {
        List<FontInfo> fontOptions = new ArrayList<>();

        //添加默认字体
        FontInfo fontInfo = new FontInfo();
        fontInfo.sourceType = 0;
        fontInfo.name = "font1";
        fontInfo.previewPath = "fonts/font1.png";
        fontInfo.selected = true;
        fontOptions.add(fontInfo);

        //从SD卡的APP私有目录加载所有字体
        String fonsDir = context.getExternalFilesDir("").getAbsolutePath();
        File fontFolder = new File(fonsDir + "/fonts");
        if (fontFolder.exists()) {
            File[] files = fontFolder.listFiles();
            // listFiles returns null when the path is not a readable directory, and in that case
            // only the built-in font is returned.
            if (files != null) {
                for (File file : files) {
                    // The name is the text before the first dot: abc.ttf gives abc and a.b.ttf
                    // gives a. A name with no dot, or one that starts with a dot such as .ttf, is
                    // skipped.
                    String[] fontChecks = file.getName().split("\\.");
                    if (fontChecks != null && fontChecks.length > 1 && !TextUtils.isEmpty(fontChecks[0])) {
                        FontInfo fInfo = new FontInfo();
                        fInfo.name = fontChecks[0];
                        fInfo.filePath = file.getAbsolutePath();
                        fInfo.sourceType = 1;
                        fInfo.previewPath = "fonts/" + fontChecks[0] + ".png";
                        fontOptions.add(fInfo);
                    }
                }
            }
        }

        return fontOptions;
    }

    /**
     * Every button shares this class's onClick, and all three seek bars share onProgressChanged.
     */
    private void bindListeners() {
        strokeWhiteView.setOnClickListener(this);
        strokeBlackView.setOnClickListener(this);
        styleView.setOnClickListener(this);
        typefaceView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        colorMoreView.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        titleShadowView.setOnClickListener(this);
        boldView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        alignCenterView.setOnClickListener(this);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the options text in step with every edit; the null check covers edits that
                // happen while optionBean is null.
                String content = s.toString();
                if (optionBean != null) {
                    optionBean.setText(content);
                }
            }
        });
        transparencyBar.setOnSeekBarChangeListener(this);
        shadowRadiusBar.setOnSeekBarChangeListener(this);
        strokeWidthBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Reloads the font list only when the result intent's operate extra equals 110; requestCode
     * and resultCode are not consulted.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        int operate = data.getIntExtra("operate", 0);
        //更改字体后刷新字体列表
        if (operate == 110) {
            fontOptions = loadFontOptions();
            typefaceAdapter.setTypefaces(fontOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text_sticker_strokewhite:
                // The two stroke buttons act as a toggle pair. Selecting white clears black and
                // stores 1, selecting black clears white and stores 2, and deselecting either one
                // stores 0.
                strokeWhiteView.setSelected(!strokeWhiteView.isSelected());
                if (strokeWhiteView.isSelected()) {
                    strokeBlackView.setSelected(false);
                }
                optionBean.setStrokeType(strokeWhiteView.isSelected() ? 1 : 0);
                break;
            case R.id.tv_text_sticker_strokeblack:
                strokeBlackView.setSelected(!strokeBlackView.isSelected());
                if (strokeBlackView.isSelected()) {
                    strokeWhiteView.setSelected(false);
                }
                optionBean.setStrokeType(strokeBlackView.isSelected() ? 2 : 0);
                break;
            // Each of the three tabs shows one of styleLayout, shadowLayout and typefaceList and
            // hides the other two.
            case R.id.tv_dialog_text_style:
                selectTab(styleView);
                styleLayout.setVisibility(View.VISIBLE);
                typefaceList.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_dialog_text_title_shadow:
                selectTab(titleShadowView);
                shadowLayout.setVisibility(View.VISIBLE);
                styleLayout.setVisibility(View.GONE);
                typefaceList.setVisibility(View.GONE);
                break;
            case R.id.tv_dialog_text_typeface:
                selectTab(typefaceView);
                styleLayout.setVisibility(View.GONE);
                typefaceList.setVisibility(View.VISIBLE);
                shadowLayout.setVisibility(View.GONE);
                break;
            case R.id.img_dialog_text_sticker_clear:
                textInput.setText("");
                break;
            case R.id.tv_dialog_text_color_more:
                // A picked color updates the input text, the hint and the options, just as a tap
                // in the quick color list does.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                colorPickerDialog.setCallback(
                        1, new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int id, int color) {
                                textInput.setTextColor(color);
                                textInput.setHintTextColor(color);
                                optionBean.setTextColor(color);
                            }
                        }
                );
                colorPickerDialog.show();
                break;
            case R.id.tv_dialog_text_bold:
                boldView.setSelected(!boldView.isSelected());
                optionBean.setBold(boldView.isSelected());
                break;
            case R.id.img_dialog_text_sticker_save:
                String textContent = textInput.getText().toString();
                // Empty text saves nothing and simply closes the panel.
                if (TextUtils.isEmpty(textContent)) {
                    hide();
                    break;
                }
                // In new mode the text is copied once more before the options go to onSave. In
                // edit mode the bound object has already been changed in place, so calling
                // update() is enough.
                if (mode == MODE_NEW) {
                    optionBean.setText(textContent);
                    listener.onSave(optionBean);
                } else {
                    listener.update();
                }
                // Cleared so that the next session has to begin with reset() or bindOptionBean().
                optionBean = null;
                hide();
                break;
            case R.id.tv_dialog_text_center:
                // Alignment cycles through three labels read from the view itself: centre (align
                // 0) goes to left (1), left goes to right (2), and right goes back to centre, so
                // the label always names the current alignment.
                String alignStr = alignCenterView.getText().toString();

                if ("居中".equals(alignStr)) {
                    alignCenterView.setText("居左");
                    optionBean.setAlign(1);
                } else if ("居左".equals(alignStr)) {
                    alignCenterView.setText("居右");
                    optionBean.setAlign(2);
                } else {
                    alignCenterView.setText("居中");
                    optionBean.setAlign(0);
                }

                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Transparency and stroke width take the progress as it is, while the shadow radius bar
        // works in tenths: progress 15 gives a radius of 1.5.
        switch (seekBar.getId()) {
            case R.id.sb_dialog_text_transparence:
                optionBean.setTransparency(progress);
                break;
            case R.id.sb_dialog_text_shadowRadius:
                optionBean.setShadowRadius(progress / 10f);
                break;
            case R.id.sb_text_sticker_stroke_width:
                optionBean.setStrokeWidth(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Starts an edit session on an existing options object and loads its values into the controls.
     */
    public void bindOptionBean(TextStickerOptions optionBean) {
        styleView.performClick();
        typefaceList.scrollToPosition(0);
        // Assigned before the setters below, so the text-watcher and seek-bar callbacks they
        // trigger write the same values back into this object rather than into a stale one.
        this.optionBean = optionBean;
        mode = MODE_EDIT;
        textInput.setTextColor(optionBean.getTextColor());
        textInput.setHintTextColor(optionBean.getTextColor());
        boldView.setSelected(optionBean.isBold());
        textInput.setText(optionBean.getText());
        transparencyBar.setProgress(optionBean.getTransparency());
        strokeWhiteView.setSelected(optionBean.getStrokeType() == 1);
        strokeBlackView.setSelected(optionBean.getStrokeType() == 2);
        strokeWidthBar.setProgress(optionBean.getStrokeWidth());
        int alignMode = optionBean.getAlign();
        // Sets the alignment label and its color from the stored value; any value other than 1 or
        // 2 is shown as centred.
        if (alignMode == 1) {
            alignCenterView.setText("居左");
            alignCenterView.setTextColor(context.getResources().getColor(R.color.color_text_left));
        } else if (alignMode == 2) {
            alignCenterView.setText("居右");
            alignCenterView.setTextColor(context.getResources().getColor(R.color.color_text_right));
        } else {
            alignCenterView.setText("居中");
            alignCenterView.setTextColor(context.getResources().getColor(R.color.color_text_gray));
        }

        // Highlights the bound font in the typeface grid.
        typefaceAdapter.markSelected(optionBean.getFontInfo());
        // The radius is converted to tenths and truncated, so 1.5 becomes progress 15 and 1.57
        // also becomes 15; if the bar moves, onProgressChanged stores 1.5 back.
        shadowRadiusBar.setProgress((int) (optionBean.getShadowRadius() * 10));
        previewView.setTextStickerOptionBean(this.optionBean);
    }

    @Override
    public void show() {
        if (!shown) {
            parent.addView(rootView);
            shown = true;
        }
        if (listener != null) {
            listener.show();
        }
    }

    @Override
    public void hide() {
        if (shown) {
            parent.removeView(rootView);
            shown = false;
        }
        if (listener != null) {
            listener.reset();
        }
    }

    /**
     * Must be set before a save: show and hide skip a null listener, but the save branch calls it
     * directly.
     */
    public void setListener(TextStickerEditListener listener) {
        this.listener = listener;
    }

}
