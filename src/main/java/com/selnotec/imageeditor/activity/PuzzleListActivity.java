/*
 * Shows one horizontal list of layout templates for each piece count from two to nine and returns
 * the user's choice to the caller as an activity result. Picking a template finishes with
 * is_random false plus puzzleCount and puzzlePosition, the same extra names PuzzleActivity reads
 * as piece count and template index. The random button finishes with is_random true instead. Both
 * results are written onto the activity's own launch intent, so any extras the caller passed come
 * back with them.
 */
package com.selnotec.imageeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.PuzzleListAdapter;
import com.selnotec.imageeditor.util.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class PuzzleListActivity extends BaseAppActivity {

    private ImageView backButton;
    private ImageView randomButton;
    private RecyclerView recyclerTwo;
    private RecyclerView recyclerThree;
    private RecyclerView recyclerFour;
    private RecyclerView recyclerFive;
    private RecyclerView recyclerSix;
    private RecyclerView recyclerSeven;
    private RecyclerView recyclerEight;
    private RecyclerView recyclerNine;
    /**
     * Lists in ascending piece-count order; position i serves templates with i + 2 pieces.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_list);
        initViews();
        setupExtras();
    }

    public void initViews() {
        backButton = findViewById(R.id.img_activity_puzzle_list_back);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onBackPressed();
            }
        });
        randomButton = findViewById(R.id.img_activity_puzzle_list_random);
        randomButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Reuses the launch intent as the result, so its existing extras return together
                // with the random flag.
                Intent resultIntent = getIntent();
                resultIntent.putExtra("is_random", true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        recyclerTwo = findViewById(R.id.recycler_activity_puzzle_list_two);
        recyclerThree = findViewById(R.id.recycler_activity_puzzle_list_three);
        recyclerFour = findViewById(R.id.recycler_activity_puzzle_list_four);
        recyclerFive = findViewById(R.id.recycler_activity_puzzle_list_five);
        recyclerSix = findViewById(R.id.recycler_activity_puzzle_list_six);
        recyclerSeven = findViewById(R.id.recycler_activity_puzzle_list_seven);
        recyclerEight = findViewById(R.id.recycler_activity_puzzle_list_eight);
        recyclerNine = findViewById(R.id.recycler_activity_puzzle_list_nine);

        recyclerViews.add(recyclerTwo);
        recyclerViews.add(recyclerThree);
        recyclerViews.add(recyclerFour);
        recyclerViews.add(recyclerFive);
        recyclerViews.add(recyclerSix);
        recyclerViews.add(recyclerSeven);
        recyclerViews.add(recyclerEight);
        recyclerViews.add(recyclerNine);

        // Each list gets its own adapter for piece count i + 2, e.g. index 0 is two pieces and
        // index 7 is nine.
        for (int i = 0; i < recyclerViews.size(); i++) {
            RecyclerView recycler = recyclerViews.get(i);
            PuzzleListAdapter adapter = new PuzzleListAdapter(this, i + 2);
            recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(adapter);

            adapter.setListener(new PuzzleListAdapter.OnLayoutSelectListener() {
                @Override
                public void onLayoutSelected(int piece, int layout) {
                    // Returns the piece count and layout index reported by the adapter, then
                    // closes so the caller receives them.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("is_random", false);
                    resultIntent.putExtra("puzzleCount", piece);
                    resultIntent.putExtra("puzzlePosition", layout);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
    }

    public void setupExtras() {

    }
}
