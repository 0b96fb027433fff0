/*
 * Settings screen that getSetting returns for flags 3 and 6. It builds on the base fragment's
 * layout and OK/Cancel wiring, then binds a colour palette, a width slider and a LineChooseView
 * preview to the shared mConfig. Each control writes into mConfig and passes the same value on to
 * the preview. Blend-mode and filter clicks arrive through changeXferMode, which updates the style
 * bits and then repaints the preview.
 */
package com.alderia.ezscreenshot.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.LineChooseView;
import com.alderia.ezscreenshot.colorpalette.ColorPalette;
import com.alderia.ezscreenshot.drawingmethod.MethodConfig;

public class LineSetting extends MethodSetting
{
	/**
	 * Preview view, null until onCreateView looks it up, which is why changeXferMode checks it
	 * before use.
	 */
	LineChooseView mLCV;

	public LineSetting(MethodConfig c)
	{
		super(R.layout.setting_draw_line, c);
	}

	public LineSetting()
	{
		super(R.layout.setting_draw_line);
	}

	ColorPalette mPalette;
	SeekBar mLineWidth;

	@Override
	public void updateConfig(MethodConfig c)
	{
		// getView() is null before the view exists; initSettings then does nothing, and
		// onCreateView applies the style once the view is built.
		mConfig = c.copy();
		initSettings(getView(), mConfig.style);
	}

	@Override
	public void changeXferMode(View v)
	{
		changeMode(v);

		if (mLCV != null)
		{
			// Repaints the preview so the new style bits show at once.
			mLCV.setPaint(mConfig.style, mConfig.color, 10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mPalette = (ColorPalette) v.findViewById(R.id.color);
		mPalette.changeColor(mConfig.color);
		mPalette.setOnColorChangedListener(new ColorPalette.OnColorChangedListener()
		{

			@Override
			public void onColorChange(ColorPalette pal, int color)
			{
				pal.changeColor(color);
				mConfig.color = color;
				mLCV.setColor(mConfig.color);
			}
		});

		mLineWidth = (SeekBar) v.findViewById(R.id.seekbar1);
		// The width is kept in pixels and the slider counts density-independent units.
		mLineWidth.setProgress(Math.round(mConfig.line_width / getResources().getDisplayMetrics().density));
		// The listener is attached after setProgress, so the starting position does not run
		// through onProgressChanged and rewrite line_width with a rounded value.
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
				// The cast truncates: with density 1.5, progress 3 gives 4.5 and stores 4 pixels.
				mConfig.line_width = (int) (progress * m.density);
				mLCV.setLineWidth(mConfig.line_width);
			}
		});

		mLCV = (LineChooseView) v.findViewById(R.id.lcv);
		// Seeds the preview from mConfig so it matches the palette and slider before any change.
		mLCV.setLineWidth(mConfig.line_width);
		mLCV.setColor(mConfig.color);
		mLCV.setPaint(mConfig.style, mConfig.color, 10);

		// Sets the filter check boxes and the blend-mode radio button from the style bits.
		initSettings(v, mConfig.style);

		return v;
	}
}
