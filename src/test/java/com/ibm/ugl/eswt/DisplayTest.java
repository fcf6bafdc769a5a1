/*
 * Checks the display that Util.getDisplay returns against the records OS keeps per handle. It
 * covers the single shared instance and its event loop on a named thread, the registered callback,
 * screen values taken from system properties, cached system colors, direct screen actions, and
 * static tracking of the last component entered. All tests share the cached display, so none of
 * them may dispose it.
 */
package com.ibm.ugl.eswt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.awt.Util;
import com.ibm.oti.awt.metal.widgets.Display;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The display as Util opens it, seen through the records of the native stand-in.
 */
public class DisplayTest {
	
	/**
	 * Returns the first live thread named "Display thread", or null if there is none.
	 */
	static Thread displayThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Display thread")) {
				return thread;
			}
		}
		return null;
	}
	
	@Test
	public void opensOnItsOwnThreadWithCallbacks() throws Exception {
		Display display = Util.getDisplay();
		assertSame(display, Util.getDisplay());
		assertFalse(display.isValidPeerThread());
		Thread thread = displayThread();
		assertTrue(thread.isAlive());
		assertTrue(display.isEventLoopThread(thread));
		
		// The native side reaches getProperty through the registered callback
		OS.DisplayRecord record = OS.fDisplays.get(display.fPeerHandle);
		assertSame(display, record.fCallbackTarget);
		// The entry holds a '/'-separated class name and a method name. The class name is made
		// loadable for Class.forName, and the method taking one String is invoked on the
		// registered target.
		String[] callback = record.fCallbacks.get(1458260669);
		Method method = Class.forName(callback[0].replace('/', '.')).getDeclaredMethod(callback[1], String.class);
		method.setAccessible(true);
		assertEquals(System.getProperty("java.version"), method.invoke(record.fCallbackTarget, "java.version"));
	}
	
	@Test
	public void answersTheScreen() {
		// OS reads these properties on every call, so setting them after the display is open still
		// takes effect.
		System.setProperty("ugl.bounds", "10,20,800,600");
		System.setProperty("ugl.insets", "1,2,3,4");
		Display display = Util.getDisplay();
		assertEquals(new Rectangle(10, 20, 800, 600), display.getBounds());
		// Insets arrive as left,top,right,bottom, but java.awt.Insets takes top,left,bottom,right,
		// so 1,2,3,4 becomes (2,1,4,3).
		assertEquals(new Insets(2, 1, 4, 3), display.getInsets());
		
		System.setProperty("ugl.capability.5", "0");
		assertFalse(display.isFullScreenSupported());
		System.setProperty("ugl.capability.5", "3");
		assertTrue(display.isFullScreenSupported());
	}
	
	@Test
	public void cachesSystemColors() {
		Display display = Util.getDisplay();
		// Each OS color call hands out a new handle, so equal results prove the display caches by
		// id. Asking for id 0 in between must not evict id 25.
		int color = display.getSystemColor(25);
		assertTrue(OS.fLiveColors.contains(color));
		assertEquals(color, display.getSystemColor(25));
		assertNotEquals(color, display.getSystemColor(0));
		assertEquals(color, display.getSystemColor(25));
	}
	
	@Test
	public void actsOnTheScreen() {
		Display display = Util.getDisplay();
		display.beep();
		display.clearFocus();
		display.setFullScreenWindow(42);
		OS.DisplayRecord record = OS.fDisplays.get(display.fPeerHandle);
		assertTrue(record.fFocusCleared);
		assertEquals(42, record.fFullScreenShell);
	}
	
	@Test
	public void exitClearsOnlyTheSameComponent() {
		Component first = new Container();
		Component second = new Container();
		// A late exit from an older component leaves the newer entry in place
		Display.logComponentEntered(first);
		Display.logComponentEntered(second);
		Display.logComponentExited(first);
		assertSame(second, Display.getLastComponentEntered());
		Display.logComponentExited(second);
		assertNull(Display.getLastComponentEntered());
	}
}
