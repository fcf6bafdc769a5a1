/*
 * STAND-IN for the native windowing library, which can't be had here. It has no
 * native screen or input: it keeps a record of each display in memory, takes the
 * screen from system properties (ugl.bounds, ugl.insets, ugl.capability.<id>) and
 * holds only the calls that the project makes.
 */
package com.ibm.ugl.eswt;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OS {
	
	/**
	 * What the stand-in knows of one display.
	 */
	static class DisplayRecord {
		Object fCallbackTarget;
		Map<Integer, String[]> fCallbacks = new HashMap<Integer, String[]>();	// type -> {class, method}
		boolean fFocusCleared = false;
		int fFullScreenShell = 0;
		boolean fWoken = false;
	}
	
	private static int fLastHandle = 0;
	static final Map<Integer, DisplayRecord> fDisplays = new HashMap<Integer, DisplayRecord>();
	static final Set<Integer> fLiveColors = new HashSet<Integer>();
	
	private static synchronized int newHandle() {
		return ++fLastHandle;
	}
	
	private static DisplayRecord display(int handle) {
		synchronized (fDisplays) {
			return fDisplays.get(handle);
		}
	}
	
	/**
	 * Reads a list of integers, such as "0,0,640,480", from a system property.
	 */
	private static int[] intsProperty(String name, String defaultValue) {
		String[] parts = System.getProperty(name, defaultValue).split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}
	
	public static int Display_New() {
		int handle = newHandle();
		synchronized (fDisplays) {
			fDisplays.put(handle, new DisplayRecord());
		}
		return handle;
	}
	
	public static void Device_Dispose(int handle) {
		synchronized (fDisplays) {
			fDisplays.remove(handle);
		}
	}
	
	/** Returns {x, y, width, height}. */
	public static int[] Device_GetBounds(int handle) {
		return intsProperty("ugl.bounds", "0,0,640,480");
	}
	
	/** Returns {left, top, right, bottom}. */
	public static int[] Display_GetInsets(int handle) {
		return intsProperty("ugl.insets", "0,0,0,0");
	}
	
	public static int Platform_GetCapability(int id) {
		return Integer.getInteger("ugl.capability." + id, 0);
	}
	
	public static int Display_GetSystemColor(int handle, int id) {
		int color = newHandle();
		synchronized (fLiveColors) {
			fLiveColors.add(color);
		}
		return color;
	}
	
	public static void Color_Dispose(int handle) {
		synchronized (fLiveColors) {
			fLiveColors.remove(handle);
		}
	}
	
	public static void Display_Beep(int handle) {
		Toolkit.getDefaultToolkit().beep();
	}
	
	public static void Display_InitCallbacks(int handle, Object target) {
		display(handle).fCallbackTarget = target;
	}
	
	public static void Display_RegisterCallback(int handle, int type, String className, String methodName) {
		display(handle).fCallbacks.put(type, new String[] {className, methodName});
	}
	
	/**
	 * There is no native input, so there is never an event to dispatch.
	 */
	public static boolean Display_ReadAndDispatch(int handle) {
		return false;
	}
	
	/**
	 * Blocks until Display_Wake. A wake that comes first makes the next sleep return at once.
	 */
	public static void Display_Sleep(int handle) {
		DisplayRecord record = display(handle);
		synchronized (record) {
			while (!record.fWoken) {
				try {
					record.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			record.fWoken = false;
		}
	}
	
	public static void Display_Wake(int handle) {
		DisplayRecord record = display(handle);
		synchronized (record) {
			record.fWoken = true;
			record.notifyAll();
		}
	}
	
	public static void Display_ClearFocus(int handle) {
		display(handle).fFocusCleared = true;
	}
	
	public static void Display_SetFullScreenShell(int handle, int shellHandle) {
		display(handle).fFullScreenShell = shellHandle;
	}
}
