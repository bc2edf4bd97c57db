/*
 * Uses a best-fit lookup in getBuf and oldest-first eviction in returnBuf. mCurrentSize tracks the
 * total bytes held. Both public methods synchronize on the pool, so several streams can share one
 * pool.
 */
package com.brinotor.http.core;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps returned byte buffers for reuse. The buffers kept never add up to more than the size
 * limit; the ones returned longest ago are dropped first.
 */
public class ByteArrayPool {

	/** Kept buffers, the oldest returned first. */
	private final LinkedList<byte[]> mBuffers = new LinkedList<byte[]>();

	private final int mSizeLimit;

	private int mCurrentSize = 0;

	public ByteArrayPool(int sizeLimit) {
		mSizeLimit = sizeLimit;
	}

	/**
	 * The smallest kept buffer of at least len bytes, or a new one when none fits.
	 */
	public synchronized byte[] getBuf(int len) {
		byte[] best = null;
		for (byte[] buf : mBuffers) {
			// The smallest fitting buffer wins: with 512, 1024 and 4096 kept, a request for 600
			// returns the 1024 buffer.
			if (buf.length >= len && (best == null || buf.length < best.length)) {
				best = buf;
			}
		}
		if (best == null) {
			return new byte[len];
		}
		removeBuf(best);
		return best;
	}

	/**
	 * Hands a buffer back to the pool. Null and buffers larger than the limit are ignored.
	 */
	public synchronized void returnBuf(byte[] buf) {
		if (buf == null || buf.length > mSizeLimit) {
			return;
		}
		mBuffers.addLast(buf);
		mCurrentSize += buf.length;
		// Example: with a limit of 4096 holding 2048 and 1024, returning another 2048 brings the
		// total to 5120, so the oldest 2048 is dropped, leaving 3072.
		while (mCurrentSize > mSizeLimit) {
			mCurrentSize -= mBuffers.removeFirst().length;
		}
	}

	private void removeBuf(byte[] buf) {
		Iterator<byte[]> it = mBuffers.iterator();
		while (it.hasNext()) {
			// Buffers are matched by identity, not by contents.
			if (it.next() == buf) {
				it.remove();
				mCurrentSize -= buf.length;
				return;
			}
		}
	}
}
