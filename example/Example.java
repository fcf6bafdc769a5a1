/*
 * Opens the shared display through Util, prints what it reports about the screen, beeps and clears
 * focus. It then runs a 3x2 palette image from a MemoryImageSource through a NativeImageConsumer
 * whose observer prints each progress report and the peer it gets, and disposes the display last.
 */
import com.ibm.oti.awt.Util;
import com.ibm.oti.awt.image.IImageImpl;
import com.ibm.oti.awt.image.NativeImageConsumer;
import com.ibm.oti.awt.metal.image.ImagePeer;
import com.ibm.oti.awt.metal.widgets.Display;

import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 *	Asks the display about its screen, then makes an image peer from a producer
 */
public class Example {
	
	/**
	 * Index i names ImageObserver bit 1 << i, so flags 3 print as WIDTH|HEIGHT.
	 */
	static final String[] FLAG_NAMES = {"WIDTH", "HEIGHT", "PROPERTIES", "SOMEBITS", "FRAMEBITS", "ALLBITS", "ERROR", "ABORT"};
	
	public static void main(String[] args) {
		Display display = Util.getDisplay();
		System.out.println("bounds: " + display.getBounds());
		System.out.println("insets: " + display.getInsets());
		System.out.println("full screen supported: " + display.isFullScreenSupported());
		System.out.println("system color 5: " + display.getSystemColor(5) + ", asked again: " + display.getSystemColor(5));
		display.beep();
		display.clearFocus();
		
		// A 3x2 image of 2-bit pixels: black, red, green / blue, green, red
		IndexColorModel colorModel = new IndexColorModel(2, 4, new byte[] {0, (byte) 255, 0, 0}, new byte[] {0, 0, (byte) 255, 0}, new byte[] {0, 0, 0, (byte) 255});
		// Offset 0 and scan size 3 mean pixel (x, y) is byte y * 3 + x.
		final MemoryImageSource source = new MemoryImageSource(3, 2, colorModel, new byte[] {0, 1, 2, 3, 2, 1}, 0, 3);
		// A one-element array lets the anonymous observer reach the consumer, which is only
		// assigned after the observer is built.
		final NativeImageConsumer[] consumer = new NativeImageConsumer[1];
		consumer[0] = new NativeImageConsumer(new IImageImpl() {
			public void imageUpdate(int infoflags, int x, int y, int width, int height) {
				String names = "";
				for (int i = 0; i < FLAG_NAMES.length; i++) {
					if ((infoflags & (1 << i)) != 0) {
						names += (names.isEmpty() ? "" : "|") + FLAG_NAMES[i];
					}
				}
				System.out.println("image update " + names + " at " + x + "," + y + " size " + width + "x" + height);
				// The peer is set before ALLBITS arrives, so the consumer is removed only after
				// the image has its peer.
				if ((infoflags & ImageObserver.ALLBITS) != 0) {
					source.removeConsumer(consumer[0]);
				}
			}
			public void setImagePeer(ImagePeer peer) {
				System.out.println("image peer: " + peer);
			}
		});
		source.startProduction(consumer[0]);
		
		display.dispose();
	}
}
