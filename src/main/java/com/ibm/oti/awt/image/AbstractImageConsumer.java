/*
 * Turns ImageConsumer callbacks into ImageObserver flags reported to an IImageImpl, ignoring color
 * model and hints and keeping no pixels. Only a successful imageComplete builds a peer through
 * createImagePeer and hands it over, before the final FRAMEBITS or ALLBITS report.
 */
package com.ibm.oti.awt.image;

import com.ibm.oti.awt.metal.image.ImagePeer;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 *	Reports the progress of image production to an image and hands it a
 *	peer once the image is complete
 */
public abstract class AbstractImageConsumer implements ImageConsumer {
	
	IImageImpl fImageImpl;
	
	public AbstractImageConsumer(IImageImpl imageImpl) {
		fImageImpl = imageImpl;
	}
	
	public void setDimensions(int width, int height) {
		fImageImpl.imageUpdate(ImageObserver.WIDTH | ImageObserver.HEIGHT, 0, 0, width, height);
	}
	
	public void setProperties(Hashtable<?, ?> props) {
		fImageImpl.imageUpdate(ImageObserver.PROPERTIES, 0, 0, 0, 0);
	}
	
	public void setColorModel(ColorModel model) {
	}
	
	public void setHints(int hintflags) {
	}
	
	/**
	 * Reports only the rectangle that arrived; this method does not store the pixels.
	 */
	public void setPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int offset, int scansize) {
		fImageImpl.imageUpdate(ImageObserver.SOMEBITS, x, y, width, height);
	}
	
	public void setPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int offset, int scansize) {
		fImageImpl.imageUpdate(ImageObserver.SOMEBITS, x, y, width, height);
	}
	
	public void imageComplete(int status) {
		// ERROR is sent together with ABORT, and neither failure builds a peer.
		if (status == IMAGEERROR) {
			fImageImpl.imageUpdate(ImageObserver.ERROR | ImageObserver.ABORT, 0, 0, 0, 0);
		} else if (status == IMAGEABORTED) {
			fImageImpl.imageUpdate(ImageObserver.ABORT, 0, 0, 0, 0);
		} else {
			// The peer is handed over before the done flag, so an observer that removes the
			// consumer on ALLBITS already holds it. Any status other than the two failures counts
			// as success.
			fImageImpl.setImagePeer(createImagePeer());
			if (status == SINGLEFRAMEDONE) {
				fImageImpl.imageUpdate(ImageObserver.FRAMEBITS, 0, 0, 0, 0);
			} else {
				fImageImpl.imageUpdate(ImageObserver.ALLBITS, 0, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Makes the native peer of the image from the data consumed so far.
	 */
	abstract ImagePeer createImagePeer();
}
