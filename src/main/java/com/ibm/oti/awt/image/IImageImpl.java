package com.ibm.oti.awt.image;

import com.ibm.oti.awt.metal.image.ImagePeer;

/**
 *	The image that an image consumer builds
 */
public interface IImageImpl {
	
	/**
	 * Reports progress with java.awt.image.ImageObserver flags.
	 */
	void imageUpdate(int infoflags, int x, int y, int width, int height);
	
	/**
	 * Hands over the native peer once the image data is complete.
	 */
	void setImagePeer(ImagePeer peer);
}
