package com.ibm.oti.awt.metal.graphics;

import com.ibm.ugl.eswt.OS;

import java.awt.image.ColorModel;

/**
 *	A native device, such as the display, known by its peer handle
 */
public class Device {
	
	public int fPeerHandle;
	
	public Device(int handle) {
		fPeerHandle = handle;
	}
	
	/**
	 * Releases the native device.
	 */
	public void dispose() {
		OS.Device_Dispose(fPeerHandle);
	}
	
	/** Returns true if pixels in the given color model must be turned into
	 * RGB values before the device can take them. The default RGB model and
	 * models of at most 8 bits per pixel are taken as they are.
	 * 
	 * @param colorModel Color model of the pixels
	 * @return boolean value indicating whether the pixels must be converted
	 */
	public static boolean convertToRGB(ColorModel colorModel) {
		return (colorModel.getPixelSize() > 8) && !colorModel.equals(ColorModel.getRGBdefault());
	}
}
