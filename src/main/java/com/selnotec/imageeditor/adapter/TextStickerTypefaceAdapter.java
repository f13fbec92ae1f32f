/*
 * Lists text sticker fonts as preview images, marks the selected one and downloads fonts not yet
 * on the device. Each FontInfo carries its own state: the selected flag, downloadState (1 needs
 * download, 2 downloading, 0 downloaded, per the code's comments), a cached preview bitmap and a
 * loaded Typeface. Tapping a font that needs downloading starts a DownloadTask. On success its
 * callback goes through selectTypeface, the same path as a direct tap, which loads a downloaded
 * file into a Typeface and then tells the listener. setSelectedPosition, markSelected and
 * setTypefaces change selection or data from outside and redraw every row.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.task.DownloadTask;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.xinlan.imageeditlibrary.dragon.FontInfo;

import java.io.File;
import java.util.List;

// 编辑文字贴纸字体列表 adapter
public class TextStickerTypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * FontInfo objects are changed in place, so the caller's list sees selection and download
     * state updates.
     */
    private List<FontInfo> typefaces;
    private LayoutInflater inflater;
    private OnTypefaceSelectedListener listener;
    private Context context;

    public TextStickerTypefaceAdapter(Context context, List<FontInfo> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_text_sticker_typeface, parent, false);
        return new TextStickerTypefaceHolder(view);
    }

    public void setListener(OnTypefaceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever builds TextStickerTypefaceHolder, so this cast matches
        // every holder passed in.
        bindTypefaceItem((TextStickerTypefaceHolder) holder, position);
    }

    /**
     * 绑定字体item
     */
    private void bindTypefaceItem(final TextStickerTypefaceHolder holder, final int position) {
        final FontInfo font = typefaces.get(position);
        if (font.selected) {
            holder.container.setBackgroundResource(R.drawable.bg_btn_font_selected);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_btn_font);
        }
        // The preview is decoded from assets once and cached on the FontInfo, so later binds of
        // the same font reuse it.
        if (font.bitmap == null) {
            font.bitmap = BitmapUtils.decodeAssetBitmap(context, font.previewPath);
        }
        holder.previewView.setImageBitmap(font.bitmap);

        // A downloadState other than 0, 1 or 2 leaves the download icon as the recycled view last
        // had it.
        if (font.downloadState == 1) { // 需要下载
            // 显示下载按钮
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.downloadView.setImageResource(R.drawable.font_download);
        } else if (font.downloadState == 0) { // 已经下载
            // 隐藏下载按钮
            holder.downloadView.setVisibility(View.INVISIBLE);
        } else if (font.downloadState == 2) { // 正在下载
            // 显示下载ing图示
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.downloadView.setImageResource(R.drawable.font_downloading);
        }

        // 点击下载或选择字体，下载由DownloadTask异步执行
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (font.downloadState == 1) { // 点击下载字体
                    // 显示下载ing图示
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadView.setImageResource(R.drawable.font_downloading);
                    // Moving to state 2 right away keeps later taps on this row from starting a
                    // second download.
                    font.downloadState = 2;
                    downloadFont(font, holder, position);
                } else { // 选择当前字体
                    selectTypeface(font);
                }
            }
        });
    }

    /**
     * 选择字体
     */
    private void selectTypeface(FontInfo font) {
        // Compares by identity, so only the exact object passed in is marked, even if another
        // entry has equal fields.
        for (FontInfo fi : typefaces) {
            if (fi == font) {
                fi.selected = true;
            } else {
                fi.selected = false;
            }
        }
        // 已下载的字体从文件加载
        if (font.typeface == null && font.sourceType == 1) {
            // Runs only for downloaded fonts (sourceType 1) without a loaded Typeface, so the file
            // is read once and the result is cached.
            font.typeface = Typeface.createFromFile(new File(font.filePath));
        }
        notifyDataSetChanged();
        // The listener has no null check here and must be set before any font is selected or a
        // download finishes successfully.
        listener.onTypefaceSelected(font);
    }

    /**
     * 执行下载字体
     *
     * @param font     字体item
     * @param holder   字体列表项
     * @param position 列表位置
     */
    private void downloadFont(final FontInfo font, final TextStickerTypefaceHolder holder, final int position) {
        StringBuilder sb = new StringBuilder();
        // Builds the save path as the app's external files folder plus "/fonts/" plus the font
        // name plus ".ttf". For example, the name "Serif" gives ".../fonts/Serif.ttf".
        sb.append(context.getExternalFilesDir("").getAbsolutePath());
        sb.append("/").append("fonts");
        File file = new File(sb.toString());
        // The fonts folder must exist before the task writes the file into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        String savePath = sb.toString() + File.separator + font.name + ".ttf"; // 下载路径

        // ui线程创建和调用execute，在子线程中执行doInBackground，在ui线程中执行onPreExecute、onPostExecute
        DownloadTask task = new DownloadTask(font.downloadPath, savePath, context);
        task.setCallback(new DownloadTask.OnDownloadListener() {
            @Override
            public void onDownloaded(Boolean result, String path, String error) {
                // On success sourceType becomes 1 and filePath is set, so selectTypeface below
                // finds a null typeface and loads it from that file before notifying the listener.
                if (result) {
                    font.sourceType = 1;
                    font.filePath = path;
                    font.downloadState = 0;
                    font.selected = true;
                    notifyItemChanged(position); // 通知当前文字贴纸字体列表项更新
                    selectTypeface(font); // 选择当前字体
                } else {
                    // On failure downloadState returns to 1, so the download icon comes back and
                    // another tap retries the download.
                    font.sourceType = 2;
                    font.filePath = path;
                    font.downloadState = 1;
                    notifyItemChanged(position);
                }
            }
        });
        task.execute();
    }

    /**
     * 选择某个字体
     *
     * @param index 字体索引
     */
    public void setSelectedPosition(int index) {
        // An index outside the list clears every selection, for example -1. The listener is not
        // called.
        if (typefaces != null) {
            for (int i = 0; i < typefaces.size(); i++) {
                FontInfo font = typefaces.get(i);
                if (i == index) {
                    font.selected = true; // 选中当前字体
                } else {
                    font.selected = false; // 取消其他字体选择
                }
            }
            notifyDataSetChanged();
        }
    }



    @Override
    public int getItemCount() {
        return typefaces == null ? 0 : typefaces.size();
    }

    /**
     * 指定某个字体列表项选中
     */
    public void markSelected(FontInfo selectedFont) {
        // A null font is ignored. A font not in the list clears every selection. The listener is
        // not called.
        if (selectedFont != null) {
            for (FontInfo font : typefaces) {
                if (font == selectedFont) {
                    font.selected = true;
                } else {
                    font.selected = false;
                }
            }
            notifyDataSetChanged(); // 设置已选中字体，通知刷新
        }
    }

    /**
     * 重新设置贴纸字体列表
     *
     * @param typefaces 新字体列表
     */
    public void setTypefaces(List<FontInfo> typefaces) {
        // Replaces the list reference; which row shows as selected comes from the flags already in
        // the new list.
        this.typefaces = typefaces;
        notifyDataSetChanged();
    }

    /**
     * 文字贴纸字体列表 ViewHolder
     */
    public class TextStickerTypefaceHolder extends RecyclerView.ViewHolder {
        private ImageView previewView; // 预览view
        private RelativeLayout container; // 容器
        private ImageView downloadView; // 下载图标

        public TextStickerTypefaceHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.img_item_text_sticker_typeface_preview);
            container = itemView.findViewById(R.id.rl_item_text_sticker_typeface);
            downloadView = itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
        }
    }

    /**
     * 贴纸字体选择回调接口
     */
    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(FontInfo font);
    }
}
