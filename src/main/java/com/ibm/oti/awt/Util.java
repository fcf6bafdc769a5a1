package com.ibm.oti.awt;

import com.ibm.oti.awt.metal.widgets.Display;

public class Util {
	
	private static Display fDisplay;
	
	/**
	 * Returns the display of this process, opening it on the first call.
	 */
	public static synchronized Display getDisplay() {
		if (fDisplay == null) {
			fDisplay = Display.openDisplay();
		}
		return fDisplay;
	}
}
