/*
 * Shows a live QR code preview and five settings pages (color, style, logo image, logo text,
 * other) in a swipeable pager with a title strip. A single `QRCodeConfig` instance is handed to
 * the preview view and to every page. Pages change that shared object and call `refreshListener`,
 * which only invalidates the preview. Setup is posted to the pager's queue, so `config` and
 * `encoder` are null until that runnable runs; `setMessage` and `generateBitmap` must not be
 * called before then.
 */
package com.selnotec.imageeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.QrCodeAdapter;
import com.selnotec.imageeditor.base.BaseFragment;
import com.selnotec.imageeditor.fragment.zxing.BaseQrcodeFragment;
import com.selnotec.imageeditor.fragment.zxing.QrColorFragment;
import com.selnotec.imageeditor.fragment.zxing.QrLogoImageFragment;
import com.selnotec.imageeditor.fragment.zxing.QrLogoTextFragment;
import com.selnotec.imageeditor.fragment.zxing.QrOtherFragment;
import com.selnotec.imageeditor.fragment.zxing.QrStyleFragment;
import com.selnotec.imageeditor.modules.zxing.QRCodeConfig;
import com.selnotec.imageeditor.modules.zxing.QrCodeRenderer;
import com.selnotec.imageeditor.views.QrcodeView;
import com.selnotec.imageeditor.views.ScaleTransitionPagerTitleView;
import com.selnotec.imageeditor.widget.magicindicator.MagicIndicator;
import com.selnotec.imageeditor.widget.magicindicator.ViewPagerHelper;
import com.selnotec.imageeditor.widget.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import navigator.NavigatorAdapter;
import navigator.NavigatorIndicator;
import navigator.NavigatorTitleView;

public class QrcodeShapeFragment extends BaseFragment {

    private QrcodeView qrcodeView;//二维码
    private QrCodeRenderer encoder;// 渲染二维码
    private ViewPager viewPager;// 二维码配置 切换

    private MagicIndicator indicator;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Shared, mutable state: the preview view and all five pages hold this same object, so any
     * change is seen by all of them.
     */
    private QRCodeConfig config;

    /**
     * Created once with the fragment. They get the config and callback only in `initViewPager`.
     */
    private BaseQrcodeFragment colorFragment = new QrColorFragment();// 颜色
    private BaseQrcodeFragment styleFragment = new QrStyleFragment();// 样式
    private BaseQrcodeFragment logoImageFragment = new QrLogoImageFragment();// logo
    private BaseQrcodeFragment logoTextFragment = new QrLogoTextFragment();// 文字设置
    private BaseQrcodeFragment otherFragment = new QrOtherFragment();// 其他设置

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shape;
    }

    @Override
    public void loadData() {
        postInit();
        // Keeps the parent hierarchy from saving or restoring the pager's state, so it starts
        // fresh each time instead of restoring a page index.
        viewPager.setSaveFromParentEnabled(false);
    }

    @Override
    public void initView(View view) {
        indicator = view.findViewById(R.id.indicator_fragment_shape);
        viewPager = view.findViewById(R.id.vp_fragment_shape);
        qrcodeView = view.findViewById(R.id.draw_fragment_shape_qrcode);
    }

    /**
     * Inside the runnable, order matters: the config must exist before it goes to the view and the
     * pages, and the pager must have an adapter before `initIndicator` binds to it.
     */
    private void postInit(){ // 等待界面绘制完成
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                encoder = new QrCodeRenderer();//编码二维码
                config = new QRCodeConfig();
                // Seeds the message with the app name so the first preview is never empty.
                config.mQRCodeOption.msg = activity.getString(R.string.app_name);
                qrcodeView.setQrCodeConfig(config);
                redrawQrcode();
                initViewPager();
                initIndicator();
            }
        });
    }

    public void setMessage(String message){
        // Redraws only when the text actually changes. For example, passing "abc" twice redraws
        // once. A null message is stored, because `equals(null)` is false.
        if(!config.mQRCodeOption.msg.equals(message)){
            config.mQRCodeOption.msg = message;
            redrawQrcode();
        }
    }

    /**
     * Encodes from the current config on demand. It is independent of what the preview view has
     * drawn.
     */
    public Bitmap generateBitmap(){
        return encoder.generate(config);
    }

    public void initIndicator(){
        // Must stay in the same order as `fragments`, because a tapped title's index goes straight
        // to `setCurrentItem`.
        final String[] titles = {
                "颜色",
                "样式",
                "logo",
                "文字",
                "其他"
        };
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public NavigatorIndicator getIndicator(Context context) {
                // No underline indicator is drawn; selection is shown only by the title colors.
                return null;
            }

            @Override
            public NavigatorTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(Color.parseColor("#333333"));
                titleView.setSelectedColor(Color.parseColor("#FFBE00"));
                titleView.setTextSize(18);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(titles[index]);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Keeps the title strip's selection and scroll position in step with pager swipes.
        ViewPagerHelper.bind(indicator,viewPager);
    }

    public void initViewPager(){
        colorFragment.setQrCodeConfig(config);// 颜色
        styleFragment.setQrCodeConfig(config);// 样式
        logoImageFragment.setQrCodeConfig(config);// logo
        logoTextFragment.setQrCodeConfig(config);// 文字设置
        otherFragment.setQrCodeConfig(config);// 其他设置

        colorFragment.setShapeCallback(refreshListener);
        styleFragment.setShapeCallback(refreshListener);
        logoImageFragment.setShapeCallback(refreshListener);
        logoTextFragment.setShapeCallback(refreshListener);
        otherFragment.setShapeCallback(refreshListener);

        fragments.add(colorFragment);
        fragments.add(styleFragment);
        fragments.add(logoImageFragment);
        fragments.add(logoTextFragment);
        fragments.add(otherFragment);

        // Uses the child fragment manager, so the pages belong to this fragment. The pages keep
        // the older user-visible-hint callbacks.
        viewPager.setAdapter(new QrCodeAdapter(getChildFragmentManager(),FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT,
                fragments));
        // The limit of 6 is at least the 5 pages, so all pages stay attached and keep their state
        // while swiping.
        viewPager.setOffscreenPageLimit(6);
    }

    /**
     * Shared by all five pages; each page calls it after editing the shared config.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onChanged() {
            redrawQrcode();
        }
    };

    /**
     * Only schedules a redraw of the preview. It reads the same config object it was given, so no
     * config is passed here.
     */
    public void redrawQrcode(){
        qrcodeView.invalidate();
    }

    public interface RefreshListener{
        void onChanged();
    }


}
