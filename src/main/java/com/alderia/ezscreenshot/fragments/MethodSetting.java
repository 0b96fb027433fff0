/*
 * Base fragment for the drawing settings screens. It holds a layout resource and the MethodConfig
 * being edited, inflates the layout, and routes its OK and Cancel buttons to the hosting activity.
 * Subclasses call super.onCreateView and then bind their own controls to mConfig. The style int
 * packs two filter flags in bits 0–1 and one blend mode as a higher bit; changeMode writes it from
 * a clicked control and initSettings reads it back into the views. The config and layout are saved
 * as flat Bundle entries and rebuilt in onCreate when the fragment has no config of its own.
 */
package com.alderia.ezscreenshot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.drawingmethod.MethodConfig;

public class MethodSetting extends Fragment
{
	/**
	 * Implemented by the hosting activity; both calls receive this fragment's working mConfig.
	 */
	public interface SettingConfirmListener
	{
		public void onOK(MethodConfig cfg);

		public void onCancel(MethodConfig cfg);
	}

	/**
	 * Layout inflated in onCreateView; each subclass constructor passes its own.
	 */
	protected int mLayoutRes;
	/**
	 * Working config edited by the controls; stays null after the layout-only constructor unless
	 * onCreate restores it from saved state.
	 */
	MethodConfig mConfig;
	protected SettingConfirmListener mListener = null;

	public MethodSetting(int resId, MethodConfig c)
	{
		mLayoutRes = resId;
		// Keeps the object returned by c.copy() rather than c itself.
		mConfig = c.copy();
	}

	public void updateConfig(MethodConfig c)
	{
		mConfig = c.copy();
	}

	/**
	 * Leaves mConfig null; the subclasses' no-argument constructors call this, and onCreate can
	 * fill mConfig from saved state.
	 */
	public MethodSetting(int resId)
	{
		mLayoutRes = resId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The class-name key marks that this fragment saved state; onCreate looks for it before
		// reading anything else.
		outState.putInt(this.getClass().getName(), mLayoutRes);

		// Each field goes under its own flat key, so the config is rebuilt field by field rather
		// than stored as one object.
		if (mConfig != null)
		{
			outState.putInt("color", mConfig.color);
			outState.putInt("fill_color", mConfig.fill_color);
			outState.putInt("style", mConfig.style);
			outState.putInt("line_width", mConfig.line_width);

			outState.putString("text", mConfig.text);

			outState.putFloat("x", mConfig.x);
			outState.putFloat("y", mConfig.y);
			outState.putBoolean("bFill", mConfig.bFill);
			outState.putBoolean("bStroke", mConfig.bStroke);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restore layout and config saved in onSaveInstanceState
		String classname = this.getClass().getName();
		// Nothing is restored on first creation or when the Bundle lacks this class's key.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(classname))
		{
			mLayoutRes = savedInstanceState.getInt(classname);

			// A config already set by a constructor is kept; only a missing one is rebuilt from
			// the Bundle.
			if (mConfig == null)
			{
				// Builder defaults fill any absent key, except that color falls back to 0 and text
				// to null.
				mConfig = new MethodConfig.Builder().build();
				mConfig.color = savedInstanceState.getInt("color", 0);
				mConfig.fill_color = savedInstanceState.getInt("fill_color",
						mConfig.fill_color);
				mConfig.style = savedInstanceState.getInt("style",
						mConfig.style);
				mConfig.line_width = savedInstanceState
						.getInt("line_width", mConfig.line_width);
				mConfig.text = savedInstanceState.getString("text");

				mConfig.x = savedInstanceState.getFloat("x", mConfig.x);
				mConfig.y = savedInstanceState.getFloat("y", mConfig.y);

				mConfig.bFill = savedInstanceState.getBoolean("bFill",
						mConfig.bFill);
				mConfig.bStroke = savedInstanceState.getBoolean("bStroke",
						mConfig.bStroke);
			}
		}
	}

	/**
	 * Flags 3 and 6 share LineSetting; any flag not listed returns null, which callers must
	 * handle.
	 */
	public static final MethodSetting getSetting(int flag, MethodConfig cfg)
	{
		MethodSetting setting = null;
		switch (flag)
		{
			case 3:
			case 6:
				setting = new LineSetting(cfg);
				break;
			case 7:
				setting = new RectangleSetting(cfg);
				break;
			case 8:
				setting = new TextSetting(cfg);
				break;
			default:
				break;
		}

		return setting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Throws ClassCastException if the activity does not implement SettingConfirmListener.
		mListener = (SettingConfirmListener) getActivity();

		// Inflated with no parent, so the root's layout params are not resolved against container.
		View v = inflater.inflate(mLayoutRes, null);
		Button ok = (Button) v.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hands over the working mConfig; TextSetting sets its own listener on this button
				// to store the text first.
				mListener.onOK(mConfig);
			}
		});

		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onCancel(mConfig);
			}
		});

		return v;
	}

	/**
	 * Does nothing here; LineSetting and RectangleSetting override it to apply the clicked
	 * control.
	 */
	public void changeXferMode(View v)
	{

	}

	protected void changeMode(View v)
	{
		// Bits 0–1 hold the filter flags and every higher bit the mode, so a mode click replaces
		// the mode and keeps the filters; e.g. style 257 (flag 1 plus mode 256) becomes 513 when
		// dst is clicked.
		int filters = (mConfig.style & 3);
		int mode = (mConfig.style & (~3));
		switch (v.getId())
		{
			case R.id.clear:
				mode = 8;
				break;
			case R.id.src:
				mode = 16;
				break;
			case R.id.src_atop:
				mode = 32;
				break;
			case R.id.src_in:
				mode = 64;
				break;
			case R.id.src_out:
				mode = 128;
				break;
			case R.id.src_over:
				mode = 256;
				break;
			case R.id.dst:
				mode = 512;
				break;
			case R.id.dst_atop:
				mode = 1024;
				break;
			case R.id.dst_in:
				mode = 2048;
				break;
			case R.id.dst_out:
				mode = 4096;
				break;
			case R.id.dst_over:
				mode = 8192;
				break;
			case R.id.screen:
				mode = 16384;
				break;
			case R.id.darken:
				mode = 16384 * 2;
				break;
			case R.id.lighten:
				mode = 16384 * 4;
				break;
			case R.id.multiply:
				mode = 16384 * 8;
				break;
			case R.id.xor:
				mode = 16384 * 16;
				break;
			case R.id.avoid:
				mode = 16384 * 32;
				break;
			case R.id.target:
				mode = 16384 * 64;
				break;

			// Filter check boxes toggle only their own bit and leave the mode as it was; a click
			// on any unlisted view leaves the style unchanged.
			case R.id.flur:
				CheckBox cBox = (CheckBox) v;
				if (cBox.isChecked())
				{
					filters = filters | 1;
				}
				else
				{
					filters = filters & (~1);
				}
				break;
			case R.id.emboss:
				cBox = (CheckBox) v;
				if (cBox.isChecked())
				{
					filters = filters | 2;
				}
				else
				{
					filters = filters & (~2);
				}
				break;

			default:
				break;
		}

		mConfig.style = filters | mode;
	}

	protected void initSettings(View parent, int style)
	{
		// A null view, as from getView() before creation, is ignored.
		if (parent != null)
		{
			int filters = (style & 3);
			int mode = (style & (~3));
			if ((filters & 1) == 1)
			{
				((CheckBox) parent.findViewById(R.id.flur)).setChecked(true);
			}
			else
			{
				((CheckBox) parent.findViewById(R.id.flur)).setChecked(false);
			}
			if ((filters & 2) == 2)
			{
				((CheckBox) parent.findViewById(R.id.emboss)).setChecked(true);
			}
			else
			{
				((CheckBox) parent.findViewById(R.id.emboss)).setChecked(false);
			}
			// The first matching bit picks the radio button; darken and lighten are tested before
			// screen, which only matters if more than one mode bit is set. With no mode bit set,
			// no radio button is changed.
			if ((mode & 8) == 8)
				((RadioButton) parent.findViewById(R.id.clear)).setChecked(true);
			else if ((mode & 16) == 16)
				((RadioButton) parent.findViewById(R.id.src)).setChecked(true);
			else if ((mode & 32) == 32)
				((RadioButton) parent.findViewById(R.id.src_atop))
						.setChecked(true);
			else if ((mode & 64) == 64)
				((RadioButton) parent.findViewById(R.id.src_in)).setChecked(true);
			else if ((mode & 128) == 128)
				((RadioButton) parent.findViewById(R.id.src_out))
						.setChecked(true);
			else if ((mode & 256) == 256)
				((RadioButton) parent.findViewById(R.id.src_over))
						.setChecked(true);
			else if ((mode & 512) == 512)
				((RadioButton) parent.findViewById(R.id.dst)).setChecked(true);
			else if ((mode & 1024) == 1024)
				((RadioButton) parent.findViewById(R.id.dst_atop))
						.setChecked(true);
			else if ((mode & 2048) == 2048)
				((RadioButton) parent.findViewById(R.id.dst_in)).setChecked(true);
			else if ((mode & 4096) == 4096)
				((RadioButton) parent.findViewById(R.id.dst_out))
						.setChecked(true);
			else if ((mode & 8192) == 8192)
				((RadioButton) parent.findViewById(R.id.dst_over))
						.setChecked(true);
			else if ((mode & 32768) == 32768)
				((RadioButton) parent.findViewById(R.id.darken)).setChecked(true);
			else if ((mode & 65536) == 65536)
				((RadioButton) parent.findViewById(R.id.lighten))
						.setChecked(true);
			else if ((mode & 16384) == 16384)
				((RadioButton) parent.findViewById(R.id.screen)).setChecked(true);
			else if ((mode & 131072) == 131072)
				((RadioButton) parent.findViewById(R.id.multiply))
						.setChecked(true);
			else if ((mode & 262144) == 262144)
				((RadioButton) parent.findViewById(R.id.xor)).setChecked(true);
			else if ((mode & 524288) == 524288)
				((RadioButton) parent.findViewById(R.id.avoid)).setChecked(true);
			else if ((mode & 1048576) == 1048576)
				((RadioButton) parent.findViewById(R.id.target))
						.setChecked(true);

		}
	}
}
