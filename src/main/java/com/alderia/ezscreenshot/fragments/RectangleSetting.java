/*
 * Settings screen that getSetting returns for flag 7. On top of the base OK/Cancel wiring it binds
 * a stroke palette, a fill palette, a width slider and fill and stroke check boxes, each writing
 * into mConfig. There is no preview, so changes show only in the config handed to onOK. Blend-mode
 * and filter clicks reach changeXferMode, which updates the style bits.
 */
package com.alderia.ezscreenshot.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.colorpalette.ColorPalette;
import com.alderia.ezscreenshot.drawingmethod.MethodConfig;

public class RectangleSetting extends MethodSetting
{
	public RectangleSetting(MethodConfig c)
	{
		super(R.layout.setting_draw_rect, c);
	}

	public RectangleSetting()
	{
		super(R.layout.setting_draw_rect);
	}

	ColorPalette mPalette;
	ColorPalette mPaletteFill;
	SeekBar mLineWidth;
	CheckBox mNeedFill;
	CheckBox mNeedStroke;

	@Override
	public void updateConfig(MethodConfig c)
	{
		// Refreshes the mode and filter views only; the palettes, slider and check boxes keep
		// their state until the view is rebuilt.
		mConfig = c.copy();
		initSettings(getView(), mConfig.style);
	}

	@Override
	public void changeXferMode(View v)
	{
		changeMode(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The base call inflates the layout and wires OK and Cancel, so the lookups below find
		// views in that layout.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mPalette = (ColorPalette) v.findViewById(R.id.color);
		mPalette.changeColor(mConfig.color);

		mPaletteFill = (ColorPalette) v.findViewById(R.id.fill_color);
		// color and fill_color are separate fields, and each palette's listener writes only its
		// own.
		mPaletteFill.changeColor(mConfig.fill_color);

		mPalette.setOnColorChangedListener(new ColorPalette.OnColorChangedListener()
		{

			@Override
			public void onColorChange(ColorPalette pal, int color)
			{
				pal.changeColor(color);
				mConfig.color = color;
			}
		});

		mPaletteFill.setOnColorChangedListener(new ColorPalette.OnColorChangedListener()
		{

			@Override
			public void onColorChange(ColorPalette pal, int color)
			{
				pal.changeColor(color);
				mConfig.fill_color = color;
			}
		});

		mLineWidth = (SeekBar) v.findViewById(R.id.seekbar1);
		// The width is kept in pixels and the slider counts density-independent units.
		mLineWidth.setProgress(Math.round(mConfig.line_width / getResources().getDisplayMetrics().density));
		// Attached after setProgress, so the starting position does not pass through
		// onProgressChanged and rewrite line_width with a rounded value.
		mLineWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				DisplayMetrics m = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(m);
				// E.g. density 2.0 and progress 7 give 14 pixels; fractional results are
				// truncated.
				mConfig.line_width = (int) (progress * m.density);
			}
		});

		mNeedFill = (CheckBox) v.findViewById(R.id.need_fill);
		// Both boxes are seeded before their listener is attached, so these setChecked calls do
		// not write back into mConfig.
		mNeedFill.setChecked(mConfig.bFill);

		mNeedStroke = (CheckBox) v.findViewById(R.id.need_stroke);
		mNeedStroke.setChecked(mConfig.bStroke);

		// One listener serves both boxes and tells them apart by view id; any other id is ignored.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				switch (buttonView.getId())
				{
					case R.id.need_fill:
						mConfig.bFill = isChecked;
						break;

					case R.id.need_stroke:
						mConfig.bStroke = isChecked;
						break;

					default:
						break;
				}
			}
		};
		mNeedFill.setOnCheckedChangeListener(checkListener);
		mNeedStroke.setOnCheckedChangeListener(checkListener);

		// Sets the filter check boxes and the blend-mode radio button from the style bits.
		initSettings(v, mConfig.style);

		return v;
	}
}
