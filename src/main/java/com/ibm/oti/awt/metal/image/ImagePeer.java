package com.ibm.oti.awt.metal.image;

import com.ibm.oti.awt.metal.graphics.Device;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 *	The peer of an image on a device, holding its own copy of the pixels
 */
public class ImagePeer {
	
	Device fDevice;
	BufferedImage fImage;
	
	ImagePeer(Device device, BufferedImage image) {
		fDevice = device;
		fImage = image;
	}
	
	/** Makes a peer of RGB pixels, stored in rows of width ints.
	 * 
	 * @param depth 32 keeps the alpha of each pixel, any other depth drops it
	 */
	public static ImagePeer createMutableCopy(Device device, int width, int height, int[] data, int depth) {
		BufferedImage image = new BufferedImage(width, height, (depth == 32) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		image.getRaster().setDataElements(0, 0, width, height, data);
		return new ImagePeer(device, image);
	}
	
	/** Makes a peer of palette pixels, packed at depth bits per pixel with
	 * each row starting on a new byte.
	 * 
	 * @param transparentPixel index of the transparent pixel, or -1 for none
	 */
	public static ImagePeer createMutableCopy(Device device, int width, int height, byte[] data, int depth, byte[] reds, byte[] greens, byte[] blues, int transparentPixel) {
		IndexColorModel colorModel = new IndexColorModel(depth, reds.length, reds, greens, blues, transparentPixel);
		WritableRaster raster = Raster.createPackedRaster(new DataBufferByte(data.clone(), data.length), width, height, depth, null);
		return new ImagePeer(device, new BufferedImage(colorModel, raster, false, null));
	}
}
