package com.alderia.ezscreenshot.colorpalette;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obterix.screenshotanddraw.R;

/**
 * The twenty colour cells of the colorpalette layout. A tap on a cell reports its colour to the
 * listener; changeColor marks the cell of a colour selected.
 */
public class ColorPalette extends LinearLayout implements View.OnClickListener {
	public interface OnColorChangedListener {
		void onColorChange(ColorPalette palette, int color);
	}

	private static final int[] CELLS = { R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4,
			R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8, R.id.cell9, R.id.cell10,
			R.id.cell11, R.id.cell12, R.id.cell13, R.id.cell14, R.id.cell15, R.id.cell16,
			R.id.cell17, R.id.cell18, R.id.cell19, R.id.cell20 };

	ColorCell[] mCells = new ColorCell[CELLS.length];
	OnColorChangedListener mListener;

	public ColorPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.colorpalette, this);
		for (int i = 0; i < CELLS.length; i++) {
			mCells[i] = (ColorCell) findViewById(CELLS[i]);
			mCells[i].setOnClickListener(this);
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onColorChange(this, ((ColorCell) v).getColor());
		}
	}

	/** Selects the cells of this colour and no other. */
	public void changeColor(int color) {
		for (ColorCell cell : mCells) {
			cell.select(cell.getColor() == color);
			cell.invalidate();
		}
	}
}
