/*
 * Shows saved image records in a three-column grid and offers a manage mode for selecting and
 * deleting them. Records are read from ImageRepository on an io thread and delivered on the main
 * thread to showRecords, which refills the one list the adapter was built with. Manage mode is
 * tracked by the manage button's selected state. The select-all icon and text share one selected
 * state that mirrors the adapter's selection. An empty-state view, inflated once, is added to or
 * removed from the root layout as the record list empties or fills.
 */
package com.selnotec.imageeditor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.PhotoRecordAdapter;
import com.selnotec.imageeditor.bean.ImageTable;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.widget.GridDecoration;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import repository.ImageRepository;

import java.util.ArrayList;
import java.util.List;

public class WorksFragment extends AttachFragment {
    private FrameLayout rootLayout; // 根布局
    private RecyclerView recyclerView; // 回收视图
    private ConfirmDialog confirmDialog; // 确认对话框
    private PhotoRecordAdapter adapter; // 照片记录适配器
    private View emptyView; // 空视图
    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll and never reassigned.
     */
    private List<ImageTable> records = new ArrayList<>(); // 照片记录

    private RelativeLayout bottomBar;
    private TextView manageButton;
    private TextView deleteButton;
    private ImageView selectAllIcon;
    private TextView selectAllText;

    /**
     * The icon's selected state decides the toggle; icon and text always change together, so they
     * stay in step.
     */
    private void toggleSelectAll() {
        if (!selectAllIcon.isSelected()) {
            selectAllIcon.setSelected(true);
            selectAllText.setSelected(true);
            adapter.selectAll(true);
        } else {
            selectAllIcon.setSelected(false);
            selectAllText.setSelected(false);
            adapter.selectAll(false);
        }
    }

    private void toggleManageMode() {
        // The button's selected state serves as the manage-mode flag; entering the mode clears any
        // selection left over from before.
        if (manageButton.isSelected()) {
            // 退出管理模式
            bottomBar.setVisibility(View.GONE);
            adapter.setEditMode(false);
            manageButton.setText("管理");
            manageButton.setSelected(false);
        } else {
            // 进入管理模式
            bottomBar.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            manageButton.setText("取消");
            manageButton.setSelected(true);
            selectAllIcon.setSelected(false);
            selectAllText.setSelected(false);
            adapter.selectAll(false);
        }
    }

    /**
     * Used after a deletion; resets the select-all controls as well as leaving manage mode.
     */
    private void exitManageMode() {
        selectAllIcon.setSelected(false);
        selectAllText.setSelected(false);
        bottomBar.setVisibility(View.GONE);
        adapter.setEditMode(false);
        manageButton.setText("管理");
        manageButton.setSelected(false);
    }

    private void confirmDelete() {
        // With nothing selected, only a toast is shown and no dialog is built.
        if (adapter.getSelectedCount() > 0) {
            confirmDialog = ConfirmDialog.newInstance("温馨提示", "确定要删除吗？");
            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void success() {
                    // The empty check reads records, the list shared with the adapter, after the
                    // adapter has deleted the selection.
                    adapter.deleteSelected(true);
                    if (records.isEmpty()) {
                        showEmptyView();
                    }
                    confirmDialog.dismiss();
                    exitManageMode();
                }
            });
            confirmDialog.show(getActivity().getSupportFragmentManager(), "worksconfirm");
        } else {
            Toast.makeText(getActivity(), "请先选择要删除的记录", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        loadRecords();
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.ll_root);
        // Inflated with no parent and kept in a field, so the same view instance is added and
        // removed each time.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_empty_view, null);

        bottomBar = view.findViewById(R.id.edit_bottom_bar);
        manageButton = view.findViewById(R.id.btn_manage);
        manageButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleManageMode();
            }
        });

        selectAllIcon = view.findViewById(R.id.iv_select_all);
        selectAllIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleSelectAll();
            }
        });

        selectAllText = view.findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleSelectAll();
            }
        });


        deleteButton = view.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                confirmDelete();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        // Three records per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridDecoration(10, 10));
        adapter = new PhotoRecordAdapter(getActivity(), records);
        recyclerView.setAdapter(adapter);
    }

    public void loadRecords() {
        // 在后台线程读取记录，在主线程显示
        Observable.create(new ObservableOnSubscribe<List<ImageTable>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ImageTable>> e) {
                        e.onNext(new ImageRepository().queryAll());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ImageTable>>() {
                    @Override
                    public void onNext(List<ImageTable> imageTables) {
                        showRecords(imageTables);
                    }
                    @Override
                    public void onError(Throwable e) {}
                    @Override
                    public void onComplete() {}
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_works, null);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showEmptyView() {
        boolean exists = false;

        // Scans the root's children so the empty view is added at most once; adding a view that
        // already has a parent would throw IllegalStateException.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i) == emptyView) {
                exists = true;
            }
        }
        if (!exists) {
            rootLayout.addView(emptyView);
        }
    }

    public void showRecords(List<ImageTable> imageTables) {
        // Cleared first so that a reload replaces the records instead of appending. An empty
        // result leaves the list empty and shows the empty view; otherwise the empty view is
        // removed (a no-op if absent) and the records are copied in.
        records.clear();
        if (imageTables.size() == 0) {
            showEmptyView();
        } else {
            rootLayout.removeView(emptyView);
            records.addAll(imageTables);
        }
        // Redraws the whole grid from the refilled list.
        adapter.notifyDataSetChanged();
    }
}
