/*
 * Tracks an undoable operation with one counter: execute raises it, undo lowers it only while it
 * is positive, and redo raises it only while it is zero or below.
 */
package com.alderia.ezscreenshot.drawing;

import android.util.Log;

public abstract class AbstractOperation{
	int mFlag = 0;

	/**
	 *
	 * @return whether the redo was performed
	 *
	 * Redo will rollback changes made by undo
	 */
	public boolean redo()
	{
		if (canRedo() ){
			Log.d("draw","redo" + hashCode() + " " + mFlag);

			mFlag++;
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean undo()
	{
		if ( canUndo() ){

			Log.d("draw","undo" + hashCode() + " " + mFlag);
			mFlag--;

			return true;
		}
		else {
			return false;
		}
	}

	public boolean canRedo()
	{
		// After execute, undo and redo, the counter goes 1, 0, 1.
		return mFlag <= 0;
	}

	public boolean canUndo()
	{
		return mFlag > 0;
	}

	public int execute()
	{
		mFlag++;

		return mFlag;
	}


	public abstract Mydraw getDraw();

}
