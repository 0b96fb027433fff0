/*
 * Process-wide static defaults for sound, hints and the minimum drawing line width.
 */
package com.alderia.ezscreenshot;

public class GlobalSettings {
	public static boolean need_sound = true;
	public static boolean need_hint = true;

	// draw's option
	public static int MIN_LINEWIDTH = 10;
}
