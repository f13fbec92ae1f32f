/*
 * Shows a brightness, saturation and tone adjustment panel over the editor, then turns its result
 * into an edited bitmap and a recorded step. The constructor inflates the panel without attaching
 * it and wires the listeners. setBitmap and setOperation must supply the image and the OperateView
 * before save or cancel is tapped. Each slider forwards its progress straight to the IncreaseView,
 * which holds the three values and previews them. show() resets all three to 127, and save filters
 * the stored bitmap, hands it to the OperateView and records a ColorAdjustOperation with the same
 * values.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.ColorAdjustOperation;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.views.IncreaseView;

public class IncreaseHelper implements EditHelper, View.OnClickListener {

	private Context context;
	private ViewGroup container;
	/**
	 * True while rootView is attached to container; show and hide check it so the panel is added
	 * at most once, because adding a view that already has a parent throws.
	 */
	private boolean isShowing;

	private LayoutInflater inflater;
	private View rootView;
	private RelativeLayout functionLayout;
	private ImageView cancelButton, saveButton;
	private SeekBar brightSeekBar, saturationSeekBar, toneSeekBar;
	private RadioGroup modeGroup;
	private RadioButton brightRadio, saturationRadio, toneRadio;
	private IncreaseView increaseView;

	public IncreaseHelper(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_increase, this.container, false);
		functionLayout = rootView.findViewById(R.id.rl_fragment_increase);
		cancelButton = rootView.findViewById(R.id.img_fragment_increase_cancel);
		saveButton = rootView.findViewById(R.id.img_fragment_increase_save);
		brightSeekBar = rootView.findViewById(R.id.sb_fragment_increase_bright);
		saturationSeekBar = rootView.findViewById(R.id.sb_fragment_increase_saturation);
		toneSeekBar = rootView.findViewById(R.id.sb_fragment_increase_tone);
		modeGroup = rootView.findViewById(R.id.rg_fragment_increase);
		brightRadio = rootView.findViewById(R.id.rb_fragment_increase_bright);
		saturationRadio = rootView.findViewById(R.id.rb_fragment_increase_saturation);
		toneRadio = rootView.findViewById(R.id.rb_fragment_increase_tone);
		increaseView = rootView.findViewById(R.id.increase);

		setListeners();
	}

	/**
	 * The image the filter is applied to on save; it is also handed to IncreaseView for the
	 * preview, and the filtered result does not replace it here.
	 */
	private Bitmap bitmap;
	/**
	 * show and hide null-check this, but onClick does not, so it must be set before either button
	 * is tapped.
	 */
	private OperateView operation;

	/**
	 * 设置图像
	 *
	 * @param bitmap 位图实例
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		increaseView.setBitmap(bitmap);
	}

	/**
	 * 设置操作视图
	 *
	 * @param operation 操作实例
	 */
	public void setOperation(OperateView operation) {
		this.operation = operation;
	}

	private void setListeners() {
		// 拦截触摸事件进入当前布局,防止事件冒泡
		functionLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The three listeners only forward progress and ignore fromUser, so the setProgress calls
		// in show() update the preview as well.
		brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				increaseView.setBrightness_value(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				increaseView.setSaturation_value(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		toneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The tone bar drives the value that save later reads back through
				// getContrast_valus.
				increaseView.setContrast_valus(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every child is cast to RadioButton, so the group must hold only radio buttons;
				// the checked one becomes 18 bold and the rest 16 normal.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (radioButton.getId() != checkedId) {
						radioButton.setTextSize(16);
						radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					} else {
						radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						radioButton.setTextSize(18);
					}
				}
				// Only the bar for the checked mode stays visible; an id outside these three cases
				// leaves visibility as it was.
				switch (checkedId) {
					case R.id.rb_fragment_increase_bright:
						brightSeekBar.setVisibility(View.VISIBLE);
						saturationSeekBar.setVisibility(View.GONE);
						toneSeekBar.setVisibility(View.GONE);
						break;
					case R.id.rb_fragment_increase_saturation:
						brightSeekBar.setVisibility(View.GONE);
						saturationSeekBar.setVisibility(View.VISIBLE);
						toneSeekBar.setVisibility(View.GONE);
						break;
					case R.id.rb_fragment_increase_tone:
						brightSeekBar.setVisibility(View.GONE);
						saturationSeekBar.setVisibility(View.GONE);
						toneSeekBar.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
	}


	@Override
	public void show() {
		// Fragment功能界面未显示
		if (!isShowing) {
			container.addView(rootView);
			isShowing = true;
		}

		// Runs on every show, even when the panel was already attached.
		if (operation != null) {
			operation.show();
		}

		//默认选中亮度,并将亮度,饱和度,对比度进度设为127
		brightRadio.setChecked(true);
		brightSeekBar.setProgress(127);
		saturationSeekBar.setProgress(127);
		toneSeekBar.setProgress(127);
		// setProgress does not call onProgressChanged when the bar is already at 127, so the
		// values are pushed into IncreaseView directly here to make sure the preview matches the
		// bars.
		increaseView.setBrightness_value(brightSeekBar.getProgress());
		increaseView.setSaturation_value(saturationSeekBar.getProgress());
		increaseView.setContrast_valus(toneSeekBar.getProgress());
	}

	@Override
	public void hide() {
		// Fragment功能界面已显示
		if (isShowing) {
			// The container is touched only once, but the OperateView is reset on every hide call.
			container.removeView(rootView);
			isShowing = false;
		}

		if (operation != null) {
			operation.reset();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_fragment_increase_cancel:
				// 取消当前操作视图展示的图像,并隐藏当前功能页面
				operation.reset();
				hide();
				break;
			case R.id.img_fragment_increase_save:
				operation.show();
				// Uses the bitmap from setBitmap and the values the sliders last set in
				// IncreaseView.
				Bitmap resultBitmap = increaseView.applyColorFilter(this.bitmap);
				// 将修改后的图像传入操作视图
				operation.setBitmap(resultBitmap);
				// 将修改后的参数传入操作视图以记录当前步骤的操作参数
				operation.addOperation(new ColorAdjustOperation(
						increaseView.getBrightness_value(),
						increaseView.getSaturation_value(),
						increaseView.getContrast_valus()
				));
				// 成功修改后隐藏当前功能界面
				hide();
				break;
		}
	}
}
