package app.game;

import com.dralatec.game.Gamelet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	public GameState model;
	public boolean[] unlocked;
	private int bannerHeight;
	private static String[] decodedStrings;
	private static byte[] data;
	private int paintCount = 0;
	private int bufferLength;
	private long seedValue;
	private static long elapsedMillis;
	private static MIDlet midlet;
	private Image backBuffer;

	private byte inputMode = 2;
	private final byte[] keyBuffer = new byte[256];
	private int rc4I;
	private int rc4J;
	private int hashA;
	private int hashB;
	private int hashC;
	private int hashD;
	private int hashE;
	private long byteCount;
	private int bufferedBytes;
	private byte[] blockBuffer;
	private int[] hashWords;
	private static int connectionState;

	// SHA-1 compression of one 64-byte block
	private void processBlock(byte[] block, int offset) {
		int[] words = hashWords;
		int i = 0;
		while (i < 16) {
			// Big-endian word load. The first byte needs no mask because shifting by 24 discards
			// its sign extension.
			words[i] = block[offset] << 24 | (block[offset + 1] & 255) << 16
					| (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
			i++;
			offset += 4;
		}

		for (int t = 16; t < 80; t++) {
			int x = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
			words[t] = x << 1 | x >>> 31;
		}

		int a = hashA;
		int b = hashB;
		int c = hashC;
		int d = hashD;
		int e = hashE;

		int t;
		for (t = 0; t < 20; t++) {
			// The negative constants in later rounds are the standard SHA-1 round constants
			// written as signed ints.
			int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 40; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 60; t++) {
			int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 80; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		hashA += a;
		hashB += b;
		hashC += c;
		hashD += d;
		hashE += e;
		// One 64-byte block is 512 bits, which keeps byteCount in the bit units the padding length
		// expects.
		byteCount += 512L;
	}

	private final void digestInto(byte[] out, int offset) {
		byte[] buffer = blockBuffer;
		if (buffer != null) {
			int pos = bufferedBytes;
			// byteCount counts bits, not bytes, so buffered bytes are shifted by 3. Example: one
			// full block plus 3 buffered bytes gives 512 + 24 = 536.
			long bitCount = byteCount + (pos << 3);
			buffer[pos++] = -128;
			// The 8-byte length needs bytes 56..63. If the 0x80 marker pushes past 56, the current
			// block is zero-filled and flushed, and the length goes into an extra block.
			if (pos > 56) {
				while (pos < 64) {
					buffer[pos++] = 0;
				}

				processBlock(buffer, 0);
				pos = 0;
			}

			while (pos < 56) {
				buffer[pos++] = 0;
			}

			writeIntBigEndian(buffer, 56, (int)(bitCount >> 32));
			writeIntBigEndian(buffer, 60, (int)bitCount);
			processBlock(buffer, 0);
			// Clearing these makes a second digestInto skip padding and just rewrite the stored
			// hash words.
			blockBuffer = null;
			hashWords = null;
		}

		writeIntBigEndian(out, offset, hashA);
		writeIntBigEndian(out, offset + 4, hashB);
		writeIntBigEndian(out, offset + 8, hashC);
		writeIntBigEndian(out, offset + 12, hashD);
		writeIntBigEndian(out, offset + 16, hashE);
	}

	private final byte[] digest() {
		byte[] result = new byte[20];
		digestInto(result, 0);
		return result;
	}

	/**
	 * Tops up a partial block first. If input is too short to fill it, all of it is appended
	 * below. blockBuffer must be non-null here, and digestInto nulls it.
	 */
	private final void update(byte[] input, int offset, int length) {
		int fill;
		if (bufferedBytes > 0) {
			fill = 64 - bufferedBytes;
			if (length >= fill) {
				System.arraycopy(input, offset, blockBuffer, bufferedBytes, fill);
				processBlock(blockBuffer, 0);
				bufferedBytes = 0;
				offset += fill;
				length -= fill;
			}
		}

		while (length >= 64) {
			processBlock(input, offset);
			offset += 64;
			length -= 64;
		}

		System.arraycopy(input, offset, blockBuffer, bufferedBytes, length);
		bufferedBytes += length;
	}

	public static Displayable getCurrentDisplayable() {
		Display display = Display.getDisplay(midlet);
		if (display.getCurrent() == null) {
			return null;
		} else {
			return connectionState < 1 ? null : Display.getDisplay(midlet)
					.getCurrent();
		}
	}

	private void markReady() {
		++connectionState;
	}

	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16
				| (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
	}

	private byte[] decryptPayload(byte[] key, byte[] payload) {
		int length = payload.length;
		// Payload layout: byte 0 must equal inputMode, bytes 1..7 are mixed into the key digest,
		// and ciphertext starts at 8. 36 = 8 header + 8 size/marker + 20 check bytes.
		if (length >= 36 && payload[0] == inputMode) {
			initDigestState();
			update(payload, 1, 7);
			update(key, 0, key.length);
			initCipherKey(digest());
			byte[] plain = new byte[length - 8];
			cryptBytes(payload, 8, plain, 0, length - 8);
			initDigestState();
			update(payload, 0, 8);
			// The check digest covers the 8 header bytes plus the plaintext minus its trailing 20
			// check bytes. Example: length 100 gives 92 plain bytes, checked against
			// plain[72..91], with a 64-byte body.
			update(plain, 0, length - 28);
			byte[] check = digest();

			for (int i = 0; i < 20; ++i) {
				if (check[i] != plain[length - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}

			int size = readInt(plain, 0);
			int marker = readInt(plain, 4);
			// If the stored size is smaller than the body, arraycopy throws, and decodeData turns
			// that into null.
			byte[] result = new byte[size];
			if (marker == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	private byte[] decodeData() {
		try {
			byte[] gameData = new byte[16];
			System.arraycopy(unscrambleString("9faf5a?3").getBytes(), 0, gameData, 0, 8);
			System.arraycopy(unscrambleString("8c6<=823").getBytes(), 0, gameData, 8, 8);
			return decryptPayload(gameData, data);
		} catch (Exception ex) {
			return null;
		}
	}

	private void loadResources() {
		try {
			data = decodeData();
			int index = 0;

			// Each leading 4-byte big-endian int becomes a decimal string. The image data starts
			// at byte 80.
			for (index = 0; index < decodedStrings.length; ++index) {
				decodedStrings[index] = new StringBuffer()
						.append("")
						.append(
								((data[index * 4] & 255) << 24)
										| ((data[index * 4 + 1] & 255) << 16)
										| ((data[index * 4 + 2] & 255) << 8)
										| (data[index * 4 + 3] & 255)).toString();
			}

			backBuffer = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (backBuffer == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception ex) {
			data = null;
			midlet.notifyDestroyed();
		}
	}

	private static final void DrawEffect(Graphics g, String msg, int x, int y) {
		g.setColor(0x00000000);
		g.drawString(msg, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00ffffff);
		g.drawString(msg, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void startGamelet() throws Exception {
		((Gamelet) midlet).pauseGame();
		((Gamelet) midlet).resumeGame();
	}

	private void tick() {
	}

	public GameCanvas(MIDlet m, int gameId) {
		bufferLength = 64;
		seedValue = 2048L;
		elapsedMillis = 0L;
		midlet = m;
		loadResources();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void run() {
		// Every shown frame adds bufferLength whatever time really passed, so 2048 / 64 = 32 shown
		// frames. The loop spins without sleeping while hidden.
		while (elapsedMillis < seedValue) {
			if (isShown()) {
				long before = System.currentTimeMillis();
				tick();
				repaint();
				serviceRepaints();
				int elapsed = (int) (System.currentTimeMillis() - before);
				if (elapsed < bufferLength) {
					try {
						Thread.sleep(bufferLength - elapsed);
					} catch (Exception ex) {
					}
					elapsedMillis += bufferLength;
				} else {
					elapsedMillis += bufferLength;
				}
			}
		}
		// Once connectionState reaches 1, paint stops drawing the splash and getCurrentDisplayable
		// returns the current screen.
		markReady();
		try {
			startGamelet();
		} catch (Exception ex) {
		}
	}

	public void startThread() {
		new Thread(this).start();
	}

	public void paint(Graphics g) {
		if (connectionState < 1) {
			if (paintCount < 20) {
				// One entry is converted per paint, up to 20 in total.
				decodedStrings[paintCount] = unscrambleString(decodedStrings[paintCount]);
				paintCount++;
			}
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x00ffffff);
			if (backBuffer != null) {
				g.drawImage(backBuffer, getWidth() / 2, getHeight() / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}

	public static boolean checkEntry1() {
		// Returns true on mismatch. The result depends on elapsedMillis, so it differs before and
		// after the splash loop ends.
		return checkValue1 != hashString(decodedStrings[1]) - elapsedMillis;
	}

	public static boolean checkEntry16() {
		return checkValue16 != hashString(decodedStrings[16]) - elapsedMillis;
	}

	public static boolean checkEntry7() {
		return checkValue7 != hashString(decodedStrings[7]) - elapsedMillis;
	}

	private static long checkValue1 = 1788025160;
	private static long checkValue7 = 1333439271;
	private static int checkValue16 = 1955452754;
}
