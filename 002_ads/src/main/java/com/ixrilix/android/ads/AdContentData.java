/*
 * Decodes a GIF byte array into ARGB bitmaps, one per image block, and then serves them as a
 * looping frame sequence. fromBytes walks the blocks in order and carries the delay and
 * transparency from a graphic control extension to the next image only. decodeLzw turns each
 * image's sub-blocks into colour indices, deinterlace reorders rows when the flag asks for it, and
 * the indices are mapped through the local or the global colour table. getFrame, nextFrame and
 * release share the frame list and index under the object's lock.
 */
package com.ixrilix.android.ads;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A decoded GIF: the logical screen size and its frames, one of which is current.
 */
public class AdContentData {
	private final int width, height;
	private final List<AdFrame> frames;
	/**
	 * Position in frames; it wraps to 0 after the last frame, and release resets it.
	 */
	private int index = 0;

	private AdContentData(int width, int height, List<AdFrame> frames) {
		this.width = width;
		this.height = height;
		this.frames = frames;
	}

	/** Decodes GIF87a/GIF89a bytes; a file cut short keeps the frames read before the cut. */
	public static AdContentData fromBytes(byte[] data) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		List<AdFrame> frames = new ArrayList<AdFrame>();
		int width = 0, height = 0;
		try {
			// Fewer than 13 bytes cannot hold the signature, version and logical screen
			// descriptor.
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				throw new IOException("not a GIF");
			}
			in.position(6);
			width = in.getShort() & 0xffff;
			height = in.getShort() & 0xffff;
			int flags = in.get() & 0xff;
			// Skips the background colour index and the pixel aspect byte.
			in.position(13);
			// Table size is 2 << the low three bits, so 0 gives 2 colours and 7 gives 256, each
			// entry 3 bytes of RGB.
			int[] global = (flags & 0x80) != 0 ? readColors(in, 2 << (flags & 7)) : null;
			int delay = 0, transparent = -1;
			for (int block; (block = in.get() & 0xff) != 0x3B; ) {
				if (block == 0x21) { // extension: only the graphic control one matters
					if ((in.get() & 0xff) == 0xF9) {
						int n = in.get() & 0xff, start = in.position();
						int packed = in.get() & 0xff;
						// Delay is stored in hundredths of a second, so 5 becomes 50 ms.
						delay = (in.getShort() & 0xffff) * 10;
						int t = in.get() & 0xff;
						transparent = (packed & 1) != 0 ? t : -1;
						// Jumps by the declared block size so the reader stays aligned; skipBlocks
						// then reads the terminator.
						in.position(start + n);
					}
					skipBlocks(in);
				} else if (block == 0x2C) {
					int x = in.getShort() & 0xffff, y = in.getShort() & 0xffff;
					int w = in.getShort() & 0xffff, h = in.getShort() & 0xffff;
					int f = in.get() & 0xff;
					int[] colors = (f & 0x80) != 0 ? readColors(in, 2 << (f & 7)) : global;
					if (colors == null || w == 0 || h == 0) {
						throw new IOException("bad GIF image");
					}
					int[] pixels = decodeLzw(in, w * h);
					if ((f & 0x40) != 0) {
						pixels = deinterlace(pixels, w, h);
					}
					for (int i = 0; i < pixels.length; i++) {
						int c = pixels[i];
						// A transparent index, or one past the table's end, becomes 0, which is
						// fully transparent ARGB.
						pixels[i] = c == transparent || c >= colors.length ? 0 : colors[c];
					}
					frames.add(new AdFrame(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), delay, x, y));
					// Delay and transparency apply to one image only, so they reset here.
					delay = 0;
					transparent = -1;
				} else {
					throw new IOException("bad GIF block " + block);
				}
			}
		} catch (BufferUnderflowException e) {
			// A cut inside the first image is an error; later cuts keep the frames already
			// decoded, and width and height are already set.
			if (frames.isEmpty()) {
				throw new IOException("GIF cut short", e);
			}
		}
		return new AdContentData(width, height, frames);
	}

	private static int[] readColors(ByteBuffer in, int n) {
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			// Alpha is forced to FF, so every table colour is opaque.
			colors[i] = 0xFF000000 | (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
		}
		return colors;
	}

	private static void skipBlocks(ByteBuffer in) {
		for (int n; (n = in.get() & 0xff) != 0; ) {
			in.position(in.position() + n);
		}
	}

	private static int[] decodeLzw(ByteBuffer in, int count) {
		int minSize = in.get() & 0xff;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int n; (n = in.get() & 0xff) != 0; ) {
			byte[] b = new byte[n];
			in.get(b);
			bytes.write(b, 0, n);
		}
		byte[] src = bytes.toByteArray();
		// With minSize 2, clear is 4, end is 5, the first new entry is 6, and codes start 3 bits
		// wide.
		int clear = 1 << minSize, end = clear + 1, next = end + 1, size = minSize + 1;
		int[][] table = new int[4096][];
		for (int i = 0; i < clear; i++) {
			table[i] = new int[] { i };
		}
		int[] out = new int[count], prev = null;
		int op = 0, pos = 0, nbits = 0;
		long bits = 0;
		while (op < count) {
			while (nbits < size && pos < src.length) {
				// Codes are packed least-significant bit first, so each new byte goes above the
				// bits already held.
				bits |= (src[pos++] & 0xffL) << nbits;
				nbits += 8;
			}
			// Out of data in the middle of a code: the rest of out stays at index 0.
			if (nbits < size) {
				break;
			}
			int code = (int) (bits & ((1 << size) - 1));
			bits >>>= size;
			nbits -= size;
			if (code == clear) {
				next = end + 1;
				size = minSize + 1;
				prev = null;
				continue;
			}
			if (code == end) {
				break;
			}
			int[] entry;
			if (code < next && table[code] != null) {
				entry = table[code];
			} else if (code == next && prev != null) {
				entry = Arrays.copyOf(prev, prev.length + 1);
				entry[prev.length] = prev[0];
			} else {
				break; // corrupt data: keep what was decoded
			}
			// At 4096 entries the table stops growing, and codes stay 12 bits wide until a clear.
			if (prev != null && next < 4096) {
				int[] added = Arrays.copyOf(prev, prev.length + 1);
				added[prev.length] = entry[0];
				table[next++] = added;
				// With size 3, after entries 6 and 7 are added next is 8 = 1 << 3, so codes grow
				// to 4 bits.
				if (next == 1 << size && size < 12) {
					size++;
				}
			}
			for (int i = 0; i < entry.length && op < count; i++) {
				out[op++] = entry[i];
			}
			prev = entry;
		}
		return out;
	}

	private static int[] deinterlace(int[] pixels, int w, int h) {
		int[] out = new int[pixels.length];
		int row = 0;
		// Passes take rows 0,8,16…, then 4,12…, then 2,6…, then the odd rows; for h = 10 the
		// stored order is 0,8,4,2,6,1,3,5,7,9.
		for (int[] pass : new int[][] { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } }) {
			for (int y = pass[0]; y < h; y += pass[1]) {
				System.arraycopy(pixels, row++ * w, out, y * w, w);
			}
		}
		return out;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** A copy with bitmaps of its own, for a view to keep after this one is released. */
	public AdContentData getContent() {
		List<AdFrame> copies = new ArrayList<AdFrame>();
		for (AdFrame f : frames) {
			// copy makes new immutable bitmaps, so recycling the original's bitmaps leaves these
			// intact.
			copies.add(new AdFrame(f.getBitmap().copy(Bitmap.Config.ARGB_8888, false), f.getDelay(), f.getX(), f.getY()));
		}
		return new AdContentData(width, height, copies);
	}

	public synchronized AdFrame getFrame() {
		// Null when there are no frames, which covers after release and a GIF that reaches its
		// trailer without an image.
		return frames.isEmpty() ? null : frames.get(index);
	}

	public synchronized void nextFrame() {
		if (!frames.isEmpty()) {
			// With three frames, index 2 wraps to 0.
			index = (index + 1) % frames.size();
		}
	}

	public synchronized void release() {
		for (AdFrame f : frames) {
			// Bitmaps a caller got from getFrame cannot be drawn after this.
			f.getBitmap().recycle();
		}
		frames.clear();
		index = 0;
	}
}
