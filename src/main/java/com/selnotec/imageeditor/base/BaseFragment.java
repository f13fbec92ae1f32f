/*
 * Builds a fragment's root view once and keeps it in rootView, so a later onCreateView only
 * detaches that view from its old parent and returns it again. On first creation it inflates the
 * subclass layout, either bare or inside a vertical LinearLayout under a title bar or a status-bar
 * spacer, then calls initView. loadData runs right away unless isLazyLoad is true, in which case
 * setUserVisibleHint runs it on the first visible hint after the view exists. The flags prepared,
 * needLazyLoad and visibleBeforePrepared carry that state between onCreateView, onViewCreated and
 * setUserVisibleHint.
 */
package com.selnotec.imageeditor.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.selnotec.imageeditor.R;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    protected LayoutInflater layoutInflater;
    protected Bundle savedState;

    //是否开启懒加载
    protected boolean needLazyLoad = true;

    /**
     * Set true on every onCreateView; lazy loading and resume reports wait for it.
     */
    protected boolean prepared = false;
    /**
     * Set true only when the root view is first built, and cleared in onDestroy.
     */
    protected boolean viewCreated;
    /** Set when setUserVisibleHint(true) came before onCreateView; onViewCreated replays it. */
    private boolean visibleBeforePrepared;
    private View statusBarView;
    /**
     * Background of the status-bar spacer; as an ARGB color int, 0 is fully transparent.
     */
    private int statusBarColor = 0;
    public Activity activity;
    protected View rootView;
    private RelativeLayout titleRoot;

    protected ImageView returnImage;
    protected TextView titleText;
    protected TextView certainText;
    protected ImageView certainImage;


    /**
     * Layout inflated as the page content, placed below the title bar or spacer when one is added.
     */
    public abstract
    @LayoutRes
    int getLayoutId();

    /**
     * When true, loadData is skipped in onCreateView and waits for setUserVisibleHint(true).
     */
    public boolean isLazyLoad() {
        return false;
    }

    public boolean hasStatusBarView() {
        return false;
    }

    /**
     * Checked before hasStatusBarView, so if both return true only the title bar is added; its top
     * padding already leaves room for the status bar.
     */
    public boolean hasTitleBar() {
        return false;
    }

    public abstract void initView(View view);

    public abstract void loadData();

    /**
     * The spacer is as tall as the status bar and is kept in statusBarView so onCreateView can add
     * it to the wrapper.
     */
    private View createStatusBarView() {
        statusBarView = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(statusBarColor);
        return statusBarView;
    }

    /**
     * Looks the system dimension up by name and returns 0 when it is not found, which gives a
     * spacer with no height.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.activity = getActivity();
        this.layoutInflater = inflater;
        savedState = savedInstanceState;
        prepared = true;
        // A view can have only one parent, so the kept view is removed from its old one before
        // being returned; initView and loadData do not run again.
        if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            viewCreated = true;
            if (hasTitleBar()) {
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout layout = new LinearLayout(this.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(lp);
                View topView = inflater.inflate(R.layout.title_top, layout, false);
                returnImage = topView.findViewById(R.id.img_return);
                titleText = topView.findViewById(R.id.tv_title);
                certainText = topView.findViewById(R.id.tv_certain);
                certainImage = topView.findViewById(R.id.img_certain);
                titleRoot = topView.findViewById(R.id.rl_root_top);
                // Top padding equal to the status bar height keeps the title content below the
                // status bar.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    titleRoot.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
                }
                // Inflating with the wrapper as parent but not attached gives the content
                // LinearLayout params from its XML root; it is added after topView so the title
                // comes first.
                View contentView = inflater.inflate(getLayoutId(), layout, false);

                layout.addView(topView);
                layout.addView(contentView);
                initView(layout);
                // Clearing needLazyLoad stops setUserVisibleHint from loading again and lets it
                // report resume and pause.
                if (!isLazyLoad()) {
                    needLazyLoad = false;
                    loadData();
                }
                rootView = layout;
                return layout;
            } else if (hasStatusBarView()) {
                createStatusBarView();
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout layout = new LinearLayout(this.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(lp);
                layout.addView(statusBarView);
                View contentView = inflater.inflate(getLayoutId(), layout, false);
                layout.addView(contentView);
                initView(layout);
                if (!isLazyLoad()) {
                    needLazyLoad = false;
                    loadData();
                }
                rootView = layout;
                return layout;
            } else {
                // Without a title bar or spacer the layout is inflated against the container
                // directly, with no wrapper.
                View contentView = inflater.inflate(getLayoutId(), container, false);
                initView(contentView);
                if (!isLazyLoad()) {
                    needLazyLoad = false;
                    loadData();
                }
                rootView = contentView;
            }
        }
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        this.viewCreated = false;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a visible hint that arrived while prepared was still false.
        if (visibleBeforePrepared) {
            setUserVisibleHint(true);
        }
    }

    /**
     * Runs the deferred loadData() the first time the fragment becomes visible after its view is
     * prepared, then reports resume and pause. Pause is reported only after data has loaded. A
     * page made visible before its view exists is remembered and loads once the view is created.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Recomputed on every call, so a later false hint clears it. Example: true before
        // onCreateView stores true; onViewCreated then calls this with prepared true, the flag
        // drops to false and the lazy load runs.
        visibleBeforePrepared = isVisibleToUser && !prepared;
        if (isVisibleToUser) {
            if (isLazyLoad() && needLazyLoad && prepared) {
                loadData();
                needLazyLoad = false;
            }
            // With an eager load needLazyLoad is already false, so every visible hint after view
            // creation reports resume.
            if (prepared && !needLazyLoad) {
                onFragmentResume();
            }
        } else if (!needLazyLoad) {
            onFragmentPause();
        }
    }

    /**
     * Empty hooks for subclasses, called from setUserVisibleHint.
     */
    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }
}
