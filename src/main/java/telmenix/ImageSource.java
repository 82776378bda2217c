package telmenix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

class ImageSource
{
	private String name;
	private byte[] data;
	private Dimension size;
	private DataLoader loader;
	
	public ImageSource(String name)
	{
		this.name = name;
		size = null;
		data = null;
		loader = null;
	}
	
	public ImageSource(String name, Dimension size)
	{
		this.name = name;
		this.size = size;
		data = null;
		loader = null;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final byte[] getData()
	{
		return data;
	}
	
	public final void setData(byte[] data)
	{
		this.data = data;
	}

	// create a DataLoader to grab the image in this object, skip if it is already loading
	public void startLoad(TelmeNix viewer)
	{
		if (data == null)
		{
			if ((loader == null) || ((loader != null) && !loader.isLoading()))
			{
				loader = new DataLoader(this, viewer.getRenderer());
				loader.start();
			}
		}
	}
	
	public int[] getPixels(TelmeNix viewer)
	{
		Dimension dim = new Dimension();
		return readPixels(viewer, dim);
	}
	
	public int[] readPixels(TelmeNix viewer, Dimension size)
	{
		if (data == null)
		{
			if ((loader == null) || ((loader != null) && !loader.isLoading()))
				startLoad(viewer);
			// wait for the loader thread to grab the image
			do
			{
				ViewerUtil.sleep(200);
			}
			while (loader.isLoading());
			loader = null;
		}
		if (data == null)
			return null;
		if (this.size != null)
			return scalePixels(viewer, this.size);
		return loadPixels(viewer, size);
	}
	
	// return pixel data fitted to the given size, cropped or padded with zeros
	private int[] scalePixels(TelmeNix viewer, Dimension size)
	{
		int[] newPixels = null;
		int pixel = 0;
		int targetWidth = size.width;
		int targetHeight = size.height;
		Dimension sourceSize = new Dimension();
	
		// get the loaded image's pixel data
		int[] sourcePixels = loadPixels(viewer, sourceSize);
		if (sourcePixels == null)
			return null;

		// if the w,h are the same return the loaded pixels
		if ((targetWidth == sourceSize.width) && (targetHeight == sourceSize.height))
			return sourcePixels;
		// else copy into an array of the target size
		int newWidth = targetWidth;
		int newHeight = targetHeight;
		
		// allocate new pixels
		newPixels = new int[newWidth * newHeight];
		// copy the loaded image into the new pixels
		int pos = 0;
		for (int y = 0; y < newHeight; y++)
		{
			for (int x = 0; x < newWidth; x++)
			{
				if (y < sourceSize.height)
					pixel = (x < sourceSize.width) ? sourcePixels[(y * sourceSize.width) + x] : 0;
				else
					pixel = 0;
				newPixels[pos++] = pixel;
			}
		}
		return newPixels;
	}

	// load the image data into pixels
	// Dimension returns the loaded image's size
	private int[] loadPixels(TelmeNix viewer, Dimension size)
	{
		Image im = Toolkit.getDefaultToolkit().createImage(data);
		MediaTracker tracker = new MediaTracker(viewer);
		tracker.addImage(im, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException e)
		{
		}
		// get size of loaded image
		int w = im.getWidth(viewer);
		int h = im.getHeight(viewer);
		size.width = w;
		size.height = h;
		
		// allocate new pixel array
		int[] pixels = new int[w * h];
		
		PixelGrabber grabber = new PixelGrabber(im, 0, 0, w, h, pixels, 0, w);
		// delivery hints: single frame, complete scanlines, top-down left-to-right
		grabber.setHints(ImageConsumer.SINGLEFRAME | ImageConsumer.COMPLETESCANLINES | ImageConsumer.TOPDOWNLEFTRIGHT);
		try
		{
			grabber.grabPixels();
		}
		catch (InterruptedException e)
		{
			System.err.println(xorDecode(";k1\036TRj?\030U\033h7YX\034r5\013C\007v$\034U"));
			return null;
		}
		if ((grabber.getStatus() & ImageObserver.ABORT) != 0)
		{
			System.err.println(xorDecode(";k1\036TRj?\030U\033h7YP\020i\"\015T\026"));
			return null;
		}
		return pixels;
	}

	// the first character is read before the length is checked
	private static String xorDecode(String input)
	{
		char[] chars = input.toCharArray();
		int k = 0;
		do
		{
			chars[k] = (char)(chars[k] ^ (k % 5 == 0 ? 114 : k % 5 == 1 ? 6 : k % 5 == 2 ? 80 : k % 5 == 3 ? 121 : 49));
			k++;
		}
		while (k < chars.length);
		return new String(chars);
	}

}
