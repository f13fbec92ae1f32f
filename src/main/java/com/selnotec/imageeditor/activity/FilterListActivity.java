/*
 * Lists every filter from FilterItemGenerator in a three-column grid. The tapped item's adapter
 * position goes back to the caller as a result, and then the screen closes. The back text finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.selnotec.imageeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.FilterListAdapter;
import com.selnotec.imageeditor.modules.filter.FilterItemGenerator;

/**
 * Every filter in a grid; a tap returns its index (FilterEnum position) to the editor's filter panel.
 */
public class FilterListActivity extends BaseActivity {

    /**
     * Result extra key; FilterEditHelper.onActivityResult reads it with 0 as the default.
     */
    public static final String EXTRA_INDEX = "filter_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        findViewById(R.id.tv_activity_filter_list_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler_activity_filter_list);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        FilterListAdapter adapter = new FilterListAdapter(this, FilterItemGenerator.getFilters(this));
        recycler.setAdapter(adapter);
        adapter.setListener(new FilterListAdapter.OnFilterItemClickListener() {
            @Override
            public void onFilterItemClick(int position) {
                // The grid position is sent unchanged and the editor looks it up with
                // FilterEnum.getFilter, so grid order and enum order must agree.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_INDEX, position));
                finish();
            }
        });
    }
}
