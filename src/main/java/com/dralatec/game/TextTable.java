/*
 * Loads a packed list of strings, and measures where long text should wrap for the shared font.
 */
package com.dralatec.game;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextTable
{
	public int lineCount;
	private String[] lines;

	public TextTable(DataInputStream dis) throws IOException
	{
		lineCount = dis.readUnsignedShort();
		short[] offsets = new short[lineCount + 1];
		for (int i = 1; i <= lineCount; i++)
			offsets[i] = (short)(dis.readUnsignedByte() + offsets[i - 1]);
		int totalLength = dis.readInt();
		byte[] buffer = new byte[totalLength];
		dis.readFully(buffer, 0, totalLength);
		String allText = new String(buffer, 0, totalLength, "UTF-8");
		lines = new String[lineCount];
		for (int i = 0; i < lineCount; i++)
			lines[i] = allText.substring(offsets[i], offsets[i + 1]);
		System.gc();
	}

	public final String getLine(int index)
	{
		if (index < 0 || index >= lineCount) return "";
		return lines[index];
	}

	public static byte[] computeLineBreaks(String text, int maxWidth, int fontHeight)
	{
		int len = text.length(); int count = 0; int lineLength = 6;
		byte[] result = new byte[len / 6 + 2];
		int pos = 0;
		// Grows a candidate line from 6 characters until one more would exceed maxWidth. result[0]
		// holds the line count and result[1..] the lengths; a 10-character text that fits gives
		// {1, 10}.
		while (len > pos + lineLength)
		{
			if (GameScreen.font.substringWidth(text, pos, lineLength + 1) > maxWidth)
			{
				count++;
				result[count] = (byte)lineLength;
				pos += lineLength;
				lineLength = 6;
			}
			else lineLength++;
		}
		count++;
		result[count] = (byte)(len - pos);
		result[0] = (byte)count;
		return result;
	}
}
