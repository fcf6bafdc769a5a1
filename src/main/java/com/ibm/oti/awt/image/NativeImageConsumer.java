package com.ibm.oti.awt.image;

import com.ibm.oti.awt.Util;
import com.ibm.oti.awt.metal.graphics.Device;
import com.ibm.oti.awt.metal.image.ImagePeer;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

/**
 *	Consumes image data to create a native image peer with it
 */
public class NativeImageConsumer extends AbstractImageConsumer {
	/**
	 * Both dimensions stay -1 until setDimensions runs. The pixel buffers are sized from them on
	 * the first copy, so setDimensions must come before any setPixels call.
	 */
	int fWidth = -1;
	int fHeight = -1;
	ColorModel fNativeColorModel = ColorModel.getRGBdefault();
	private byte[] byteData;
	private int[] rgbData;
	
	public NativeImageConsumer(IImageImpl imageImpl) {
		super(imageImpl);
	}

	/*
	 * Sets the dimensions 
	 */
	public void setDimensions(int width, int height) {
		fWidth = width;
		fHeight = height;
		super.setDimensions(width,height);
	}

	/** Returns the number of bytes that are required to represent a scanline
	 * at a given color resolution.
	 * 
	 * @param width Image width in pixels
	 * @param depth Color resolution in bits (1, 2, 4, 8, 16, 24, 32)
	 * @return Number of bytes required to hold a scanline
	 */
	private int getBytesPerLine(int width, int depth) {
		// Only depths that divide 8 (1, 2, 4, 8) give a nonzero pixelsPerByte here. For example,
		// width 10 at depth 2 packs 4 pixels per byte, so 10/4 = 2 bytes plus one for the
		// remaining 2 pixels, giving 3.
		int pixelsPerByte = 8 / depth;
		int bytesPerLine = width / pixelsPerByte;
		if( width % pixelsPerByte > 0 ) {
			bytesPerLine++;
		}
		return bytesPerLine;
	}

	/** Copies the given data into the byteData buffer.
	 */
	private void copyPixelData( byte[] pixels, int destinationOffset, int depth ) {
		int sourceLength = pixels.length;
		if( byteData == null ) {
			int bytesPerLine = getBytesPerLine( fWidth, depth );
			// Allocated once, from the dimensions known at the first copy. Later calls write into
			// the same buffer without resizing it.
			byteData = new byte[bytesPerLine * fHeight];
		}
		System.arraycopy(pixels, 0, byteData, destinationOffset, sourceLength);
	}
	
	/** Copies the given rows of the given width into the rgbData buffer, each
	 * row one image width after the one before. If the rgbData buffer
	 * is null, a new rgbData array is allocated.
	 */
	private void copyPixelData( int[] pixels, int destinationOffset, int width ) {
		int sourceLength = pixels.length;
		if( rgbData == null ) {
			// Allocated once, with one int per pixel of the whole image.
			rgbData = new int[fWidth * fHeight];
		}
		for( int i=0; i<sourceLength; i+=width ) {
			System.arraycopy(pixels, i, rgbData, destinationOffset + i / width * fWidth, width);
		}
	}

	/** Returns true if the given color depth is directly supported. Returns
	 * false otherwise.
	 * 
	 * @param depth Color depth in bits
	 * @return boolean value indicating whether the color depth is supported.
	 */
	boolean isSupportedDepth(int depth) {
		if( (depth == 1) ||
		    (depth == 2) ||
		    (depth == 4) ||
		    (depth == 8) ||
		    (depth == 16) ||
			(depth == 24) ||
			(depth == 32) )
		{
			return true;
		}
		return false;
	}

	/** This method returns the pixel size (number of bits
	 * that represent a pixel) for the given color model. If
	 * the color model uses an unsupported (rounded up) number
	 * of bits to represent a pixel, the highest bit size per
	 * color component is returned.
	 */
	int getColorResolution(ColorModel colorModel) {
		int colorResolution = 8;
		
		int[] colorResolutions = colorModel.getComponentSize();
		if( colorResolutions != null ) {
			// Takes the widest component. For example, sizes 5, 6, 5 give 6, which is not a
			// supported depth, so 8 is used.
			colorResolution = colorResolutions[0];
			for( int i=1; i<colorResolutions.length; i++ ) {
				if( colorResolutions[i] > colorResolution ) {
					colorResolution = colorResolutions[i];
				}
			}
			if( !isSupportedDepth( colorResolution ) ) {
				colorResolution = 8;
			}
		}
		return colorResolution;
	}

	public void setPixels( int x, int y, int width, int height, ColorModel cm, int[] pixels, int offset, int scanlineWidth) {
		if( Device.convertToRGB( cm ) ) {
			// Color model does not represent a supported color depth
			setExpandedPixels( x, y, width, height, pixels, offset, scanlineWidth, cm );
			super.setPixels(x, y, width, height, cm, pixels, offset, scanlineWidth);
		} else {
			// Remembered so that createImagePeer can take the depth from the last color model
			// passed in.
			fNativeColorModel = cm;
			setExpandedPixels( x, y, width, height, pixels, offset, scanlineWidth, null );
			super.setPixels(x, y, width, height, cm, pixels, offset, scanlineWidth);
		}
	}
	
	void setExpandedPixels(int x, int y, int width, int height, int[] pixels, int offset, int scanlineWidth, ColorModel colorModel ) {
		int pixelIndex;
		int rgb;
		int[] rgbPixels = new int[ width * height ];
		int bufferIndex = 0;

		for( int n=0; n<height; n++ ) {
			// Source rows are scanlineWidth apart, while rgbPixels stores rows packed at the
			// rectangle width.
			pixelIndex = n * scanlineWidth + offset;
			for( int m=0; m<width; m++ ) {

				if( colorModel != null ) {
					rgb = colorModel.getRGB( pixels[pixelIndex] );
				} else {
					rgb = pixels[pixelIndex];
				}

				rgbPixels[bufferIndex++] = rgb;
				pixelIndex++;
			}
		}

		copyPixelData( rgbPixels, y * fWidth + x, width );
	}

	public void setPixels(int x, int y, int width, int height, ColorModel cm,	byte[] pixels, int offset, int scanlineWidth) {
		int depth = cm.getPixelSize();
		if( Device.convertToRGB( cm ) ) {
			// Color model does not represent a supported color depth
			setExpandedPixels( x, y, width, height, pixels, offset, scanlineWidth, cm );
		} else if( !isSupportedDepth( depth) ) {
			// The image has an exotic (rounded up) color depth. We have
			// to set the pixels using the highest supported color resolution.
			int colorResolution = getColorResolution( cm );
			fNativeColorModel = cm;
			setExpandedPixels( x, y, width, height, pixels, offset, scanlineWidth, colorResolution );
		} else {
			fNativeColorModel = cm;
			setExpandedPixels( x, y, width, height, pixels, offset, scanlineWidth, depth );
		}
		super.setPixels(x, y, width, height, cm, pixels, offset, scanlineWidth);
	}
		
	/** This method is used to set pixel colors from a set of color indices
	 * in a color model, converting them to RGB values.
	 * 
	 * @param colorModel Color model for the pixels to be set
	 * @param pixels data to be copied into the image
	 */
	void setExpandedPixels( int x, int y, int width, int height, byte[] pixels, int offset, int scanlineWidth, ColorModel colorModel ) {
		int pixelIndex;
		int bufferIndex = 0;
		int rgb;
		int[] rgbPixels = new int[ width * height ];

		for( int n=0; n<height; n++ ) {
			pixelIndex = n * scanlineWidth + offset;
			for( int m=0; m<width; m++ ) {
				rgb = colorModel.getRGB( pixels[pixelIndex] );
				rgbPixels[bufferIndex++] = rgb;
				pixelIndex++;
			}
		}

		copyPixelData( rgbPixels, y * fWidth + x, width );
	}

	/** This method is used to set pixel colors from a set of color indices
	 * and packs them into bytes according to the given color depth.
	 * 
	 * @param depth Pixel size (in bits) for the pixels to be set
	 * @param pixels data to be copied into the image
	 */
	void setExpandedPixels( int x, int y, int width, int height, byte[] pixels, int offset, int scanlineWidth, int depth ) {
		int pixelIndex;
		int bufferIndex = 0;
		int pixelValue;
		byte mask;
		int shiftWidth;
		int bitOffset;

		// A rectangle narrower than the image is packed one row at a time, as its rows are apart
		// in the image.
		if( (height > 1) && (width < fWidth) ) {
			for( int n=0; n<height; n++ ) {
				setExpandedPixels( x, y + n, width, 1, pixels, offset + n * scanlineWidth, scanlineWidth, depth );
			}
			return;
		}

		// Pixels are packed most significant bits first. For example, at depth 2 and x = 5 there
		// are 4 pixels per byte, so the rectangle starts at pixel 1 inside byte 1 of row y.
		int pixelsPerByte = 8 / depth;
		int bytesPerLine = getBytesPerLine( width, depth );

		int initialXIndex = x % pixelsPerByte;
		
		int destinationOffset = (y * getBytesPerLine( fWidth, depth )) + (x / pixelsPerByte);
		int newByteCount = bytesPerLine * height;

		// If the given rectangle does not start at a byte boundary, a
		// partial byte is processed. If that shift carries the last
		// pixels into one more byte, the new byte count has to be
		// increased by one in order to process the other partial byte.
		if( (initialXIndex > 0 ) &&
			( initialXIndex + (width - 1) % pixelsPerByte >= pixelsPerByte ) )	{
			newByteCount++;
		}

		byte[] bytePixels = new byte[newByteCount];

		// Keep the existing pixels that precede x in the first partial byte
		if( (byteData != null) && (initialXIndex > 0) ) {
			// For example, initialXIndex 1 at depth 2 keeps the top 2 bits of the stored byte and
			// clears the rest.
			bitOffset = initialXIndex * depth;
			mask = byteData[destinationOffset];
			shiftWidth = 8 - bitOffset;
			mask = (byte) (mask >> shiftWidth);
			mask = (byte) (mask << shiftWidth);
			bytePixels[0] = mask;
		}

		for( int n=0; n<height; n++ ) {
			pixelIndex = n * scanlineWidth + offset;
			for( int m=0; m<width; ) {
				
				// The first pixel of a byte lands in the top bits. At depth 2 the shifts run 6, 4,
				// 2, 0.
				shiftWidth = 8 - depth;
				
				// Only the very first byte starts below the preserved bits. Resetting
				// initialXIndex makes every later byte start at the top.
				if( (bufferIndex == 0) && (initialXIndex > 0) ) {
					bitOffset = initialXIndex * depth;
					shiftWidth -= bitOffset;
					initialXIndex = 0;
				}
				
				while( shiftWidth >= 0 ) {
					if( m >= width ) {
						break;
					}

					pixelValue = pixels[pixelIndex];
					pixelValue <<= shiftWidth;
					// Adding acts as OR only while each value fits in depth bits, because the
					// target bits start out zero.
					bytePixels[bufferIndex] += pixelValue;
					shiftWidth -= depth;
					m++;
					pixelIndex++;
				}
				// A row's last byte is closed even when it is partly filled, so each source row
				// starts on a fresh byte.
				bufferIndex++;
			}
		}
		
		if( (byteData != null) ) {
			int lastPixelX = x + width;
			int partialByteIndex = lastPixelX % pixelsPerByte;
			// We are processing partial bytes. We have to manually remove invalid bits
			if( (partialByteIndex > 0)  ) {
				// For example, partialByteIndex 1 at depth 2 clears bits 6 and 7 of the stored
				// byte. Its lower 6 bits are then merged into the last new byte.
				shiftWidth = partialByteIndex * depth;
				mask = byteData[destinationOffset + bytePixels.length - 1];
				for( int n=8 - shiftWidth; n<8; n++ ) {
					byte shift = 1;
					byte b1 =(byte) (shift << n);
					b1 = (byte) ~b1;
					mask = (byte) (mask & b1);
				}
				bytePixels[bytePixels.length - 1] += mask;
			}
		}

		copyPixelData( bytePixels, destinationOffset, depth );
	}

	
	ImagePeer createImagePeer() {
		
		ImagePeer peer;
		// Once any int[] pixels have been set, the RGB buffer takes precedence over packed byte
		// data.
		if( rgbData != null ) {
			int depth = fNativeColorModel.getPixelSize();
			peer = ImagePeer.createMutableCopy(Util.getDisplay(), fWidth, fHeight, rgbData, depth);
		} else {		
			int transparentPixel = -1;
			int depth = fNativeColorModel.getPixelSize();
			byte[] reds,greens,blues;
	
			if( (fNativeColorModel instanceof IndexColorModel) == false ) {
				// Models without a palette get one built by querying every pixel value. Depth 8
				// gives 256 entries.
				int numColors =  (int)Math.pow(2.0,depth);
				reds = new byte[numColors];
				greens = new byte[numColors];
				blues = new byte[numColors];
	
				for( int i=0; i<numColors; i++ ) {
					reds[i] = (byte)fNativeColorModel.getRed( i );
					greens[i] = (byte)fNativeColorModel.getGreen( i );
					blues[i] = (byte)fNativeColorModel.getBlue( i );
				}
			} else {
				IndexColorModel indexColorModel = (IndexColorModel) fNativeColorModel;
				int mapSize = indexColorModel.getMapSize();
				reds = new byte[mapSize];
				greens = new byte[mapSize];
				blues = new byte[mapSize];
				indexColorModel.getReds( reds );
				indexColorModel.getGreens( greens );
				indexColorModel.getBlues( blues );
				// IndexColorModel reports -1 when it has no transparent pixel, which matches the
				// default above.
				transparentPixel = indexColorModel.getTransparentPixel();
			}
	
			if( !isSupportedDepth( depth ) ) {
				depth = getColorResolution( fNativeColorModel );
			}
			peer = ImagePeer.createMutableCopy(Util.getDisplay(), fWidth, fHeight, byteData, depth, reds,greens,blues, transparentPixel);
		}
		return peer;
	}
}
