/*
 * Lets the user pick a message type from a vertical list and type its content in the matching
 * input page, then passes the finished text out. Five page fragments are added to one container at
 * start, and only the selected one is visible at a time. The list adapter's position is used
 * directly as an index into `patterns`, so the list order and the page order must stay aligned.
 * Confirmed text is sent through a single `PatternTextListener` to the outer `MsgListener`, and
 * `getPatternText` reads whichever page was shown last.
 */
package com.selnotec.imageeditor.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.QrcodePatternAdapter;
import com.selnotec.imageeditor.base.BaseFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.AddressPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.BasePatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.DefaultPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.PCPatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.SitePatternFragment;
import com.selnotec.imageeditor.fragment.qrcodepattern.WifiPatternFragment;
import com.selnotec.imageeditor.modules.zxing.PatternBean;

import java.util.ArrayList;
import java.util.List;

public class QrcodeMsgFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Receives each confirmed text; may stay null, and is checked on every callback, so it can be
     * set before or after the pages are built.
     */
    private MsgListener listener;

    private FragmentManager fragmentManager;

    /**
     * Position N in the adapter selects `patterns.get(N)`. Adding order below (default, PC, wifi,
     * site, address) must therefore match the order of `PatternBean.values()`.
     */
    List<BasePatternFragment> patterns = new ArrayList<>(); // 集合中的 fragment 进行替换

    private BasePatternFragment defaultPattern;//直接文本
    private BasePatternFragment pcPattern;//PC上登录
    private BasePatternFragment wifiPattern;//连接WIFI
    private BasePatternFragment sitePattern;//访问网站
    private BasePatternFragment addressPattern;//收藏地址

    /**
     * Stays null until the first `showPattern` runs, which happens at the end of
     * `initPatternPages`; `getPatternText` dereferences it.
     */
    private BasePatternFragment currentPattern;//当前显示标签
    private BasePatternFragment.PatternTextListener patternTextListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void loadData() {
        initPatternPages();
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_fragment_msg_qrcode_patern);
    }

    /**
     * Uses `recyclerView`, so `initView` must have run before `loadData` reaches here.
     */
    private void initPatternPages(){
        // One listener instance is shared by all five pages and only forwards to the outer
        // listener, so `setListener` can be called late.
        patternTextListener = new BasePatternFragment.PatternTextListener() {
            @Override
            public void onTextConfirmed(String text) { // 回调解析好的 文本
                if(listener!=null){
                    listener.onMessage(text);
                }
            }
        };

        defaultPattern = new DefaultPatternFragment();
        wifiPattern = new WifiPatternFragment();
        pcPattern = new PCPatternFragment();
        sitePattern = new SitePatternFragment();
        addressPattern = new AddressPatternFragment();

        patterns.add(defaultPattern);
        patterns.add(pcPattern);
        patterns.add(wifiPattern);
        patterns.add(sitePattern);
        patterns.add(addressPattern);

        // Pages go into the parent's fragment manager, not `getChildFragmentManager()`, and are
        // placed in this fragment's container view.
        fragmentManager = getFragmentManager();
        addPatternFragments();
        // Shows the default page, hides the other four and records it as current, so
        // `getPatternText` works before any list tap.
        showPattern(patterns.get(0));

        // The selection flags live on the shared enum, so a reopened screen resets them to the page shown above.
        for (PatternBean bean : PatternBean.values()) bean.isSelected = bean == PatternBean.DEFAULT;
        QrcodePatternAdapter adapter = new QrcodePatternAdapter(activity, PatternBean.values()); // 更新 类型
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
        adapter.setListener(new QrcodePatternAdapter.OnPatternSelectListener() {// 选择类型
            @Override
            public void onPatternSelected(int position) {
                showPattern(patterns.get(position));
            }
        });
    }

    /**
     * Every page is added in one transaction, and the shared listener is attached before it is
     * added. Pages start visible until `showPattern` hides them.
     */
    private void addPatternFragments(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(BasePatternFragment fragment : patterns){
            fragment.setListener(patternTextListener);
            transaction.add(R.id.container_fragment_msg_qrcode,fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows only the page identical to the argument and hides all the others. A fragment that is
     * not in `patterns` hides every page and leaves `currentPattern` unchanged.
     */
    public void showPattern(BasePatternFragment fragment){ // 选择类型
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(BasePatternFragment f:patterns){
            if(f == fragment){
                transaction.show(f);
                currentPattern = f;
            }else {
                transaction.hide(f);
            }
        }
        transaction.commit();
    }

    /**
     * Detaches all five pages in one transaction. It tolerates being called after state is saved.
     */
    public void removePatterns(){ // 移除 fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(Fragment f:patterns){
            transaction.remove(f);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null when the visible page reports invalid input, so callers must handle null rather
     * than an empty string.
     */
    public String getPatternText(){
        if(currentPattern.isValid()){
            return currentPattern.getContent();
        }else {
            return null;
        }
    }

    public interface MsgListener{
        void onMessage(String message);
    }

    public void setListener(MsgListener listener) {
        this.listener = listener;
    }
}
