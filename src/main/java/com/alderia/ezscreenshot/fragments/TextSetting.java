/*
 * Settings screen that getSetting returns for flag 8: it edits a text string, its colour and a
 * size held in line_width. The EditText doubles as a preview, taking the chosen colour and the
 * pixel size from the slider. It sets its own OK listener so the typed text is copied into mConfig
 * before onOK. addText offers a dialog that fills both the config and the editor.
 */
package com.alderia.ezscreenshot.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.colorpalette.ColorPalette;
import com.alderia.ezscreenshot.drawingmethod.MethodConfig;

public class TextSetting extends MethodSetting
{
	public TextSetting(MethodConfig c)
	{
		super(R.layout.setting_draw_text, c);
	}

	public TextSetting()
	{
		super(R.layout.setting_draw_text);
	}

	EditText mTextEditor;
	ColorPalette mPalette;
	SeekBar mLineWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The base call inflates the layout and wires OK and Cancel before the controls below are
		// bound.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mPalette = (ColorPalette) v.findViewById(R.id.color);
		mPalette.changeColor(mConfig.color);
		mPalette.setOnColorChangedListener(new ColorPalette.OnColorChangedListener()
		{

			@Override
			public void onColorChange(ColorPalette pal, int color)
			{
				mPalette.changeColor(color);
				mConfig.color = color;
				// Recolours the editor so the preview follows the palette.
				mTextEditor.setTextColor(color);
			}
		});

		mLineWidth = (SeekBar) v.findViewById(R.id.seekbar1);
		// The width is kept in pixels and the slider counts density-independent units.
		mLineWidth.setProgress(Math.round(mConfig.line_width / getResources().getDisplayMetrics().density));
		// Attached after setProgress, so the starting position does not reach onProgressChanged,
		// which uses mTextEditor before the lookup below assigns it.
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
				// E.g. density 3.0 and progress 6 give 18, used both as line_width and as the
				// editor's pixel text size.
				mConfig.line_width = (int) (progress * m.density);
				// The size is in pixels, as the text is drawn.
				mTextEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, mConfig.line_width);
			}
		});

		mTextEditor = (EditText) v.findViewById(R.id.text);
		// Starts the preview at the stored size and colour, in pixels to match the value kept in
		// line_width.
		mTextEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, mConfig.line_width);
		mTextEditor.setTextColor(mConfig.color);

		// Sets a new listener on the same button the base class wired, so the editor's text is
		// saved before onOK.
		Button ok = (Button) v.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Whatever is in the editor is stored, including text placed there earlier by
				// addText.
				if (mTextEditor.getText() != null)
				{
					mConfig.text = mTextEditor.getText().toString();
				}
				mListener.onOK(mConfig);
			}
		});

		return v;
	}

	/**
	 * Asks for text in a dialog and stores it only on the positive button. The editor shows it
	 * too, so OK later keeps it.
	 */
	public void addText(View v)
	{
		final Activity activity = getActivity();
		final EditText et = new EditText(activity);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setView(et);
		b.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mConfig.text = et.getText().toString();
						mTextEditor.setText(mConfig.text);
					}
				});
		// A null listener makes Cancel just close the dialog, leaving mConfig and the editor
		// unchanged.
		b.setNegativeButton(android.R.string.cancel, null);

		b.show();
	}
}
