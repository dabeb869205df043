/*
 * Reads images from a single resource laid out as a key byte, an entry count, a table of offsets
 * and then the entries' bytes, each byte stored shifted up by the key. The constructor parses the
 * header. Entries below startIndex are loaded into memory at once and are later decoded by
 * setFrame, optionally through a cache. Later entries are read from the open stream with
 * readImage, or by the caller after openEntry repositions the stream.
 */
package com.dralatec.archive;

import app.game.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageArchive
{
	private String resourceName;
	private int offsetCount = 0;
	private int startIndex = 0;
	private byte[] preloadedData;
	private int[] offsets;
	public Image image;
	private DataInputStream entryStream;
	private int currentIndex;
	private int key = 0;
	private short cacheSize = 0;
	private Image[] imageCache;
	private short[] cacheKeys;
	private short[] cacheAge;

	public ImageArchive(String resource, int startFrom, int cacheEntries) throws IOException { resourceName = resource; startIndex = startFrom; cacheSize = (short)cacheEntries; entryStream = new DataInputStream(GameCanvas.getResourceStream("".getClass(), "/" + resource)); readHeader(); }
	
	private void readHeader() throws IOException
	{
		currentIndex = 0;
		key = entryStream.readUnsignedByte();
		offsetCount = entryStream.readUnsignedShort() - key;
		offsets = new int[offsetCount];
		// Each offset i is stored with key*i added, which this subtraction removes.
		for (int i = 0; i < offsetCount; i++) { offsets[i] = entryStream.readInt() - key * i; }
		// With startIndex 0 nothing is preloaded and no cache is built, and the stream stays just
		// past the header, positioned at entry 0.
		if (startIndex <= 0) return;
		preloadedData = new byte[offsets[startIndex]];
		entryStream.readFully(preloadedData);
		for (int i = 0; i < preloadedData.length; i++) { preloadedData[i] = (byte)(preloadedData[i] - key); }
		if (cacheSize > 0)
		{
			imageCache = new Image[cacheSize];
			// When cacheSize equals startIndex, each preloaded entry gets its own slot, so the LRU
			// key and age arrays are needed only otherwise.
			if (startIndex != cacheSize)
			{
				cacheKeys = new short[cacheSize];
				cacheAge = new short[cacheSize];
			}
			clearCache();
		}
		
		currentIndex = startIndex;
	}
	
	public final DataInputStream openEntry(int index) throws IOException
	{
		closeStream();
		entryStream = new DataInputStream(GameCanvas.getResourceStream("".getClass(), "/" + resourceName));
		// Skips the header (1 key byte, 2 count bytes and 4 bytes per offset), then the entry's
		// offset into the data.
		entryStream.skipBytes((offsetCount << 2) + 3 + offsets[index]);
		currentIndex = index;
		return entryStream;
	}
	
	public final void closeStream()
	{
		try { entryStream.close(); } catch (Exception e) { }
		entryStream = null;
	}
	
	public final DataInputStream nextEntry()
	{
		currentIndex += 1;
		return entryStream;
	}
	
	public final Image readImage()
	{
		try
		{
			Image image = null;
			// The entry's size is the gap to the next offset; a zero size returns null but still
			// advances currentIndex, which keeps the index in step with the stream.
			int size = offsets[currentIndex + 1] - offsets[currentIndex];
			if (size > 0)
			{
				byte[] data = new byte[size];
				entryStream.readFully(data);
				for (int j = 0; j < data.length; j++) { data[j] = (byte)(data[j] - key); }
				image = Image.createImage(data, 0, data.length);
			}
			
			currentIndex += 1;
			return image;
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	public final void clearCache()
	{
		image = null;
		if (cacheSize == startIndex)
		{
			for (short i = 0; i < cacheSize; i = (short)(i + 1)) { imageCache[i] = null; }
			return;
		}
		
		for (short i = 0; i < cacheSize; i = (short)(i + 1))
		{
			cacheKeys[i] = -1;
			cacheAge[i] = i;
			imageCache[i] = null;
		}
	}
	
	public final Image setFrame(int index)
	{
		// In direct mode the slot is the entry index; the image is decoded on first request and
		// kept until clearCache.
		if (startIndex == cacheSize)
		{
			if (imageCache[index] == null) imageCache[index] = decodeImage(index);
			image = imageCache[index];
			return image;
		}
		
		image = null;
		if (cacheSize > 0)
		{
			int slot;
			for (slot = 0; slot < cacheSize; ++slot) if (cacheKeys[slot] == index) break;
			if (slot == cacheSize)
			{
				// not cached: reuse the least recently used slot
				int oldest = 0;
				// Ages are a permutation of 0 to cacheSize - 1, so age 0 marks the least recently
				// used slot.
				for (int i = 0; i < cacheSize; i++) if (cacheAge[i] == 0) { oldest = i; break; }
				imageCache[oldest] = decodeImage(index);
				cacheKeys[oldest] = (short)index;
				slot = oldest;
			}
			
			short age = cacheAge[slot];
			// The used slot takes the newest age and every younger slot drops by one; with ages
			// [0,1,2], using slot 0 gives [2,0,1].
			cacheAge[slot] = cacheSize;
			for (int i = 0; i < cacheSize; i++)
			{
				if (cacheAge[i] > age) { cacheAge[i]--; }
			}
			
			image = imageCache[slot];
			return image;
		}
		
		image = decodeImage(index);
		return image;
	}
	
	private Image decodeImage(int index)
	{
		Image image = null;
		try
		{
			int start = offsets[index];
			int size = offsets[index + 1] - offsets[index];
			// index must be below startIndex, since only those entries are in preloadedData; a
			// decode exception also yields null.
			if (size == 0) return null;
			image = Image.createImage(preloadedData, start, size);
		}
		catch (Exception e)
		{
		}
		
		return image;
	}

	/**
	 * Rethrows any Throwable unchanged, checked or not, without readImage having to declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
