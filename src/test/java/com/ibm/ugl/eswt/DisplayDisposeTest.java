package com.ibm.ugl.eswt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.awt.Util;
import com.ibm.oti.awt.metal.widgets.Display;

import org.junit.Test;

/**
 * Disposing leaves the display unusable, so it runs in a JVM of its own (see the pom).
 */
public class DisplayDisposeTest {
	
	@Test
	public void disposeStopsTheLoopAndReleasesAll() throws Exception {
		Display display = Util.getDisplay();
		int color = display.getSystemColor(3);
		Thread thread = DisplayTest.displayThread();
		
		display.dispose();
		assertFalse(thread.isAlive());
		assertFalse(display.isEventLoopThread(thread));
		assertFalse(OS.fLiveColors.contains(color));
		assertNull(OS.fDisplays.get(display.fPeerHandle));
		
		// A display opened after it gets live colours, not the released ones
		assertTrue(OS.fLiveColors.contains(Display.openDisplay().getSystemColor(3)));
	}
}
