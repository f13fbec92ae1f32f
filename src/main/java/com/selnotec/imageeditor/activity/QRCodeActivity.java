/*
 * Builds a QR code on two ViewPager pages, a message page (QrcodeMsgFragment) and a style page
 * (QrcodeShapeFragment), with a RadioGroup of two tabs kept in step with the pager. Text from the
 * message page reaches the style page through the fragment's listener or when the style page is
 * selected. The complete button asks the style page for a bitmap, writes it as a PNG on a worker
 * thread while the UI thread waits, records it in ImageRepository and opens QrcodeShareActivity
 * with its id and path. Cancel clears the message page's patterns and closes the screen.
 */
package com.selnotec.imageeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.CommonVpAdapter;
import com.selnotec.imageeditor.fragment.QrcodeMsgFragment;
import com.selnotec.imageeditor.fragment.QrcodeShapeFragment;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.util.BitmapUtils;
import repository.ImageRepository;
import event.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 生成二维码
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    private ImageView cancelImage;
    private TextView completeText;
    private CommonVpAdapter pagerAdapter;
    /**
     * The order of this list fixes the pager positions: index 0 is the message page and index 1
     * the style page, and both the tab listener and the page listener use these indexes.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private QrcodeMsgFragment msgFragment;
    private QrcodeShapeFragment shapeFragment;
    private RadioGroup tabGroup;
    private RadioButton styleRadio, msgRadio;
    /**
     * Holds the last bitmap produced by the style page when the complete button is pressed.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initViews();
        afterInit();
    }

    public void afterInit() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_activity_cancel:
                // Clears the message page's patterns before leaving, the same step the save path
                // takes after a successful write.
                msgFragment.removePatterns();
                finish();
                break;
            case R.id.tv_activity_complete:
                onCompleteClick();
                break;
            default:

                break;
        }
    }

    private void onCompleteClick() {
        saveQrcode();
    }

    public void initViews() {
        cancelImage = findViewById(R.id.img_activity_cancel);
        completeText = findViewById(R.id.tv_activity_complete);
        cancelImage.setOnClickListener(this);
        completeText.setOnClickListener(this);
        viewPager = findViewById(R.id.vp_activity_qrcode);
        tabGroup = findViewById(R.id.rg_activity_qrcode);
        styleRadio = findViewById(R.id.rb_activity_qrcode_style);
        msgRadio = findViewById(R.id.rb_activity_qrcode_msg);

        // The checked tab is drawn at 18 with fake bold and the other at 16 without, and the pager
        // moves to that tab's page; the page listener checks the radio back, and the cycle stops
        // because setting a pager or radio to the state it already has raises no further event.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_activity_qrcode_msg:
                        styleRadio.setTextSize(16);
                        msgRadio.setTextSize(18);
                        styleRadio.getPaint().setFakeBoldText(false);
                        msgRadio.getPaint().setFakeBoldText(true);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_activity_qrcode_style:
                        styleRadio.setTextSize(18);
                        msgRadio.setTextSize(16);
                        styleRadio.getPaint().setFakeBoldText(true);
                        msgRadio.getPaint().setFakeBoldText(false);
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
        // The listener is already attached, so this sets the message tab's styling; the pager has
        // no adapter yet because initViewPager is only posted below.
        msgRadio.setChecked(true);
        // Fragments and adapter are built later on the UI thread, after onCreate returns, so
        // msgFragment and shapeFragment are null until this runnable has run.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                initViewPager();
            }
        });
    }


    public void initViewPager() {
        msgFragment = new QrcodeMsgFragment();
        shapeFragment = new QrcodeShapeFragment();
        // When the message page reports its text, the pager jumps to the style page and passes the
        // text straight to it.
        msgFragment.setListener(new QrcodeMsgFragment.MsgListener() {
            @Override
            public void onMessage(String msg) {
                viewPager.setCurrentItem(1);
                shapeFragment.setMessage(msg);
            }
        });
        fragments.add(msgFragment);
        fragments.add(shapeFragment);
        pagerAdapter = new CommonVpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both fragments alive whichever page is shown, so either one can be
        // called from the other page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Entering the style page copies the message page's current pattern text; an empty
                // text leaves the style page's last message unchanged.
                if (position == 1) {
                    styleRadio.setChecked(true);
                    String pattern = msgFragment.getPatternText();
                    if (!TextUtils.isEmpty(pattern)) {
                        shapeFragment.setMessage(pattern);
                    }
                } else {
                    msgRadio.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void saveQrcode() {
        qrBitmap = shapeFragment.generateBitmap();
        saveBitmap(qrBitmap);
    }

    public void saveBitmap(Bitmap bmp) {
        // The name is the photo directory, a separator, the current time in milliseconds and
        // ".png", so two saves in the same millisecond would share a file name.
        String imagePath = AppDirectory.getInstance().getPhotoDir() + File.separator + System.currentTimeMillis() + ".png";
        try {
            // A new single-thread executor is made per save and shut down once the write is handed
            // to it, so its thread ends after the write; get() blocks the UI thread until the PNG
            // is written, so the write runs off-thread but the caller still waits for it.
            ExecutorService saver = Executors.newSingleThreadExecutor();
            Future<Boolean> write = saver.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return BitmapUtils.saveAsPng(imagePath, bmp);
                }
            });
            saver.shutdown();
            boolean saved = write.get();
            // A false result from saveAsPng does nothing: no toast is shown and the screen stays
            // open.
            if (saved) {
                msgFragment.removePatterns();
                ImageRepository repository = new ImageRepository();
                // The returned id travels to the share screen as "image_id" next to the path.
                int id = repository.insertImage(imagePath, 2);
                EventTracker.post(1001, null);
                Intent intent = new Intent(this, QrcodeShareActivity.class);
                intent.putExtra("image_id", id);
                intent.putExtra("image_path", imagePath);
                startActivity(intent);
                // Finishing here means going back from the share screen skips this editor.
                finish();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get() cleared when it threw, so later code can
            // still see the interruption.
            Thread.currentThread().interrupt();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }

    }


}
