/*
 * Wraps a native display handle and runs its event loop on one dedicated daemon thread.
 * openDisplay starts that thread, which builds the Display, registering native callbacks on AWT
 * classes by numeric id, and then reads and dispatches native events until dispose sets done and
 * wakes it. Static fields, shared by every instance, record which component last got input, last
 * grabbed it, and was last entered. System color handles are fetched on demand into a static cache
 * and released by dispose.
 */
package com.ibm.oti.awt.metal.widgets;

import com.ibm.oti.awt.metal.graphics.Device;
import com.ibm.ugl.eswt.OS;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

public class Display extends Device {
	
	/**
	 * Set by openDisplay and cleared by dispose; isEventLoopThread compares against it.
	 */
	private static Thread eventThread;
	
	/**
	 * Volatile because dispose writes it from another thread while the event thread reads it in
	 * runEventLoop.
	 */
	private volatile boolean done = false;
	
	/**
	 * Shared cache of native color handles indexed by id. A zero entry means not fetched yet, and
	 * dispose releases every nonzero entry and drops the cache.
	 */
	private static int[]	systemColors;				// cache of system colors
	
	/*
	 * TRUE if the shell mapping callback has been registered.
	 */
	private boolean			shellCallbackRegistered = false;
	//Holds a reference to the last Component that have received mouse/keyboard events.
	
	private static Component lastComponentWithEvents;
	//Holds a reference to the last Component that have received mouse/keyboard events and that is grab the group (ie. 
	//the component receive all the events even if you press the mouse out off the component)	
	private static Component lastGrabbedComponentWithEvents;
	//Holds a reference to the last Component that recieve the mouse enter event (and it hasn't recieved the mouse exit event) 
	private static Component lastComponentEntered;

	public static Component getLastComponentWithEvents() {
		return lastComponentWithEvents;
	}

	public static void setLastComponentWithEvents(Component lastComponent) {
		lastComponentWithEvents = lastComponent;
	}

	public static Component getLastGrabbedComponentWithEvents() {
		return lastGrabbedComponentWithEvents;
	}

	public static void setLastGrabbedComponentWithEvents(Component last) {
		lastGrabbedComponentWithEvents = last;
	}

	public static Component getLastComponentEntered() {
		return lastComponentEntered;
	}

	public static void logComponentEntered(Component comp) {
		Display.lastComponentEntered = comp;
	}

	/**
	 * Clears only when comp is the recorded one, so a late exit from an old component does not
	 * erase a newer enter.
	 */
	public static void logComponentExited(Component comp) {
		if (lastComponentEntered==comp) {
			lastComponentEntered=null;
		}
	}
	public Rectangle getBounds() {
		// The native array holds x, y, width and height in that order.
		int[] rect = OS.Device_GetBounds(fPeerHandle);
		return new Rectangle(rect[0], rect[1], rect[2], rect[3]);
	}
	

	
	public boolean isValidPeerThread() {
		return isEventLoopThread(Thread.currentThread());
	}
	
	public boolean isEventLoopThread(Thread currentThread) {
		// False before any display is opened and after dispose clears the thread.
		if (eventThread == null) {
			return false;
		}
		if (currentThread.equals(eventThread)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Callbacks are registered as soon as the handle is wrapped; openDisplay does this on the
	 * event thread.
	 */
	public Display(int handle) {
		super(handle);
		registerEventCallbacks();
	}
	
	public static Display openDisplay() {
		// The lock and the one-slot cell let the new thread hand the constructed Display back to
		// the caller.
		final Object lock = new Object();
		final Display[] cell = new Display[1];
		eventThread = new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						cell[0] = new Display(OS.Display_New());
					} finally {
						// Notifying in finally wakes the caller even if creation throws; cell[0]
						// then stays null and openDisplay returns null.
						lock.notifyAll();
					}
				}
				// The loop runs only if construction succeeded.
				if (cell[0] != null) {
					cell[0].runEventLoop();
				}
			}
		}, "Display thread"); //$NON-NLS-1$

		
		// Daemon, so this thread alone does not keep the JVM running.
		eventThread.setDaemon(true);
		// Starting the thread while holding the lock means its synchronized block cannot run until
		// wait releases the lock, so the notify cannot come before the wait.
		synchronized (lock) {
			eventThread.start();
			try { lock.wait(); } catch(InterruptedException e) {e.printStackTrace();}

		}
		return cell[0];

	}
	
	/**
	 * Ids index a 26-slot cache created on the first call. For id 3, the first call stores the
	 * handle from Display_GetSystemColor and later calls return it; a handle of 0 is never treated
	 * as cached, so it is fetched again each time.
	 */
	public int getSystemColor(int id) {
		int nativeColor = 0;
		if (systemColors == null) {
			systemColors =	new int[26];
		} else {
			int cachedColor = systemColors[id];
			if (cachedColor != 0) {
				return cachedColor;
			}
		}
		
		// Every id from 0 to 25 maps to the same number.
		switch(id) {
        case 0:
            nativeColor=0;
            break;
        case 1:
            nativeColor=1;
            break;
        case 2:
            nativeColor=2;
            break;
        case 3:
            nativeColor=3;
            break;
        case 4:
            nativeColor=4;
            break;
        case 5:
            nativeColor=5;
            break;
        case 6:
            nativeColor=6;
            break;
        case 7:
            nativeColor=7;
            break;
        case 8:
            nativeColor=8;
            break;
        case 9:
            nativeColor=9;
            break;
        case 10:
            nativeColor=10;
            break;
        case 11:
            nativeColor=11;
            break;
        case 12:
            nativeColor=12;
            break;
        case 13:
            nativeColor=13;
            break;
        case 14:
            nativeColor=14;
            break;
        case 15:
            nativeColor=15;
            break;
        case 16:
            nativeColor=16;
            break;
        case 17:
            nativeColor=17;
            break;
        case 18:
            nativeColor=18;
            break;
        case 19:
            nativeColor=19;
            break;
        case 20:
            nativeColor=20;
            break;
        case 21:
            nativeColor=21;
            break;
        case 22:
            nativeColor=22;
            break;
        case 23:
            nativeColor=23;
            break;
        case 24:
            nativeColor=24;
            break;
        case 25:
            nativeColor=25;
            break;
        default:
        	break;		
		}
		int nativeHandle = OS.Display_GetSystemColor(fPeerHandle, nativeColor);
		systemColors[id] = nativeHandle;
		return nativeHandle;
	}
	

	
	public void beep() {
		OS.Display_Beep(fPeerHandle);
	}
	
	/**
	 * The inner loop drains all pending events, then Display_Sleep blocks until the next event or
	 * a Display_Wake. Any Throwable is printed and the loop goes on, so one failing callback does
	 * not end it.
	 */
	private void runEventLoop() {
		while (!done) {
			try {
				while (OS.Display_ReadAndDispatch(fPeerHandle)) {};
				OS.Display_Sleep(fPeerHandle);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public void dispose() {
		// The event loop is stopped and joined before the colors and device are released, so the
		// event thread cannot use them afterwards. Display_Wake is needed because the loop may be
		// blocked in Display_Sleep.
		if (eventThread != null) {
			done = true;
			OS.Display_Wake(fPeerHandle);
			try {eventThread.join();} catch(InterruptedException e) {}
			eventThread = null;
		}
		if(systemColors != null){
			for(int i = 0; i < systemColors.length; i++){
				int handle = systemColors[i];
				if(handle != 0){
					OS.Color_Dispose(handle);				
				}
			}
			systemColors = null;
		}
		super.dispose();
	}
	private void registerEventCallbacks() {		
		// Binds this instance for native callbacks before any method names are registered under
		// their event ids.
		OS.Display_InitCallbacks(fPeerHandle, this);

		OS.Display_RegisterCallback(fPeerHandle, 2, "java/awt/Window", "shellCallback");
		OS.Display_RegisterCallback(fPeerHandle, 5, "java/awt/Component", "keyCallback");	
		OS.Display_RegisterCallback(fPeerHandle, 7, "java/awt/Component", "pointerCallback");
		OS.Display_RegisterCallback(fPeerHandle, 9, "java/awt/Component", "focusCallback");
		OS.Display_RegisterCallback(fPeerHandle, 10, "java/awt/Component", "paintCallback");
		OS.Display_RegisterCallback(fPeerHandle, 11, "java/awt/Window", "resizeCallback");
		OS.Display_RegisterCallback(fPeerHandle, 12, "java/awt/Window", "moveCallback");
		OS.Display_RegisterCallback(fPeerHandle, 1458260669, "com/ibm/oti/awt/metal/widgets/Display", "getProperty");
		
		OS.Display_RegisterCallback(fPeerHandle, 0, "java/awt/Component", "buttonCallback");
		OS.Display_RegisterCallback(fPeerHandle, 1, "java/awt/List", "listCallback");
		OS.Display_RegisterCallback(fPeerHandle, 3, "java/awt/Scrollbar", "scrollbarCallback");
		OS.Display_RegisterCallback(fPeerHandle, 4, "java/awt/Choice", "choiceCallback");
		OS.Display_RegisterCallback(fPeerHandle, 6, "java/awt/TextComponent", "textModifyCallback");

		OS.Display_RegisterCallback(fPeerHandle, 8, "java/awt/MenuItem", "selectionCallback");
		OS.Display_RegisterCallback(fPeerHandle, 1458260670, "java/awt/Component", "hasMenuInfo");
		OS.Display_RegisterCallback(fPeerHandle, 17, "java/awt/Component", "mouseWheelCallback");
	}
	
	/**
	 * Called from native code through the callback registered under its id.
	 */
	String getProperty(String property) {
		return System.getProperty(property);
	}

	public void clearFocus() {
		OS.Display_ClearFocus(fPeerHandle);
	}

	public boolean isFullScreenSupported() {
		// A nonzero value for capability 5 means full screen is supported.
		int capability = OS.Platform_GetCapability(5);
		if(capability != 0){
			return true;
		} else {
			return false;
		}
	}
	
	public void setFullScreenWindow(int windowHandle) {
		OS.Display_SetFullScreenShell(fPeerHandle, windowHandle);
	}

	public Insets getInsets() {
			// The native array is ordered left, top, right, bottom, while Insets takes top, left,
			// bottom, right.
			int[] insetArray = OS.Display_GetInsets(fPeerHandle);
	        return new Insets(insetArray[1], insetArray[0], insetArray[3], insetArray[2]);

	}

}
