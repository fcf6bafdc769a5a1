package com.ibm.oti.awt.metal.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.oti.awt.image.IImageImpl;
import com.ibm.oti.awt.image.NativeImageConsumer;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The peer that NativeImageConsumer makes holds exactly the producer's pixels.
 */
public class NativeImageConsumerTest {
	
	/**
	 * The image that a consumer builds: it keeps the last peer and flags, and removes the consumer
	 * from the producer once the image is done, as an image's owner does.
	 */
	static class Recorder implements IImageImpl {
		ImageProducer fProducer;
		NativeImageConsumer fConsumer = new NativeImageConsumer(this);
		ImagePeer fPeer;
		int fLastFlags;
		CountDownLatch fDone = new CountDownLatch(1);
		
		public void imageUpdate(int infoflags, int x, int y, int width, int height) {
			fLastFlags = infoflags;
			if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0) {
				if (fProducer != null) {
					fProducer.removeConsumer(fConsumer);
				}
				fDone.countDown();
			}
		}
		
		public void setImagePeer(ImagePeer peer) {
			fPeer = peer;
		}
	}
	
	static Recorder produce(ImageProducer producer) throws InterruptedException {
		Recorder recorder = new Recorder();
		recorder.fProducer = producer;
		producer.startProduction(recorder.fConsumer);
		recorder.fDone.await(10, TimeUnit.SECONDS);
		assertEquals(ImageObserver.ALLBITS, recorder.fLastFlags);
		return recorder;
	}
	
	static void assertPixels(int width, int height, ColorModel model, int[] pixels, ImagePeer peer) {
		assertEquals(width, peer.fImage.getWidth());
		assertEquals(height, peer.fImage.getHeight());
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				assertEquals("pixel " + x + "," + y, model.getRGB(pixels[y * width + x]), peer.fImage.getRGB(x, y));
			}
		}
	}
	
	static final IndexColorModel PALETTE_2 = new IndexColorModel(2, 4,
			new byte[] {0, (byte) 255, 0, 10}, new byte[] {0, 0, (byte) 255, 20}, new byte[] {0, 0, 0, 30}, 3);
	static final int[] PIXELS_5x3 = {0, 1, 2, 3, 1,  3, 3, 0, 2, 1,  2, 0, 1, 1, 3};
	
	static byte[] bytes(int[] pixels) {
		byte[] bytes = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			bytes[i] = (byte) pixels[i];
		}
		return bytes;
	}
	
	@Test
	public void decodedGifBecomesPeer() throws Exception {
		BufferedImage source = new BufferedImage(7, 4, BufferedImage.TYPE_BYTE_INDEXED);
		for (int i = 0; i < 28; i++) {
			source.setRGB(i % 7, i / 7, (i % 3 == 0) ? 0xffff0000 : (i % 3 == 1) ? 0xff00ff00 : 0xffffffff);
		}
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(source, "gif", gif);
		
		ImagePeer peer = produce(Toolkit.getDefaultToolkit().createImage(gif.toByteArray()).getSource()).fPeer;
		for (int i = 0; i < 28; i++) {
			assertEquals(source.getRGB(i % 7, i / 7), peer.fImage.getRGB(i % 7, i / 7));
		}
	}
	
	@Test
	public void palettePixelsArePackedWithTheirPalette() throws Exception {
		// 2 bits with a transparent pixel, width 5: rows end in a partial byte
		Recorder recorder = produce(new MemoryImageSource(5, 3, PALETTE_2, bytes(PIXELS_5x3), 0, 5));
		assertPixels(5, 3, PALETTE_2, PIXELS_5x3, recorder.fPeer);
		
		// The same sent row by row, as the decoders do
		recorder = new Recorder();
		recorder.fConsumer.setDimensions(5, 3);
		for (int y = 0; y < 3; y++) {
			recorder.fConsumer.setPixels(0, y, 5, 1, PALETTE_2, bytes(PIXELS_5x3), y * 5, 5);
		}
		recorder.fConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		assertPixels(5, 3, PALETTE_2, PIXELS_5x3, recorder.fPeer);
		
		// An odd depth is packed at the widest component size
		IndexColorModel palette3 = new IndexColorModel(3, 8, new byte[] {0, 30, 60, 90, 120, (byte) 150, (byte) 180, (byte) 210},
				new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, new byte[] {(byte) 200, 100, 50, 25, 12, 6, 3, 1});
		int[] pixels = {7, 0, 5, 3, 6, 1};
		assertPixels(3, 2, palette3, pixels, produce(new MemoryImageSource(3, 2, palette3, bytes(pixels), 0, 3)).fPeer);
	}
	
	@Test
	public void rgbPixelsKeepTheirColors() throws Exception {
		// Default RGB ints go to the peer as they are, alpha included
		int[] argb = {0xff102030, 0x80405060, 0x00708090, 0xffffffff, 0x7f000000, 0x01020304};
		assertPixels(3, 2, ColorModel.getRGBdefault(), argb, produce(new MemoryImageSource(3, 2, argb, 0, 3)).fPeer);
		
		// Ints of another model are turned into RGB
		DirectColorModel rgb565 = new DirectColorModel(16, 0xf800, 0x07e0, 0x001f);
		int[] pixels = {0xf800, 0x07e0, 0x001f, 0xffff, 0x1234, 0x0000};
		assertPixels(3, 2, rgb565, pixels, produce(new MemoryImageSource(3, 2, rgb565, pixels, 0, 3)).fPeer);
	}
	
	/**
	 * Sends an image as tiles, as a producer of sub-rectangles does: column 0, then the rest of row
	 * 0, then the rest of the rows below.
	 */
	static Recorder tiles(int width, int height, ColorModel model, int[] pixels, boolean asBytes) {
		Recorder recorder = new Recorder();
		recorder.fConsumer.setDimensions(width, height);
		if (asBytes) {
			recorder.fConsumer.setPixels(0, 0, 1, height, model, bytes(pixels), 0, width);
			recorder.fConsumer.setPixels(1, 0, width - 1, 1, model, bytes(pixels), 1, width);
			recorder.fConsumer.setPixels(1, 1, width - 1, height - 1, model, bytes(pixels), width + 1, width);
		} else {
			recorder.fConsumer.setPixels(0, 0, 1, height, model, pixels, 0, width);
			recorder.fConsumer.setPixels(1, 0, width - 1, 1, model, pixels, 1, width);
			recorder.fConsumer.setPixels(1, 1, width - 1, height - 1, model, pixels, width + 1, width);
		}
		return recorder;
	}
	
	@Test
	public void narrowRectanglesLandInPlace() throws Exception {
		int[] argb = {0xff102030, 0x80405060, 0x00708090, 0xffffffff, 0x7f000000, 0x01020304};
		Recorder recorder = tiles(3, 2, ColorModel.getRGBdefault(), argb, false);
		recorder.fConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		assertPixels(3, 2, ColorModel.getRGBdefault(), argb, recorder.fPeer);
		
		// Bytes of a model over 8 bits are turned into RGB
		DirectColorModel rgb565 = new DirectColorModel(16, 0xf800, 0x07e0, 0x001f);
		int[] small = {0x1f, 0x20, 0x7f, 0x41, 0x00, 0x15};
		recorder = tiles(3, 2, rgb565, small, true);
		recorder.fConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		assertPixels(3, 2, rgb565, small, recorder.fPeer);
		
		// Packed 2-bit pixels, then the frame sent again whole, as an animated source does
		int[] packed = {1, 2, 3, 0, 1, 3, 2,  3, 1, 0, 2, 2, 1, 3};
		recorder = tiles(7, 2, PALETTE_2, packed, true);
		recorder.fConsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
		assertPixels(7, 2, PALETTE_2, packed, recorder.fPeer);
		recorder.fConsumer.setPixels(0, 0, 7, 2, PALETTE_2, bytes(packed), 0, 7);
		recorder.fConsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
		assertPixels(7, 2, PALETTE_2, packed, recorder.fPeer);
	}
	
	@Test
	public void errorGivesNoPeer() {
		Recorder recorder = new Recorder();
		recorder.fConsumer.setDimensions(2, 2);
		recorder.fConsumer.imageComplete(ImageConsumer.IMAGEERROR);
		assertEquals(ImageObserver.ERROR | ImageObserver.ABORT, recorder.fLastFlags);
		assertNull(recorder.fPeer);
	}
}
