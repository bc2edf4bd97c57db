/*
 * Replaces ByteArrayOutputStream's own growth with pool-backed growth. Every write first calls
 * expand, which swaps in a large enough buf before the superclass would grow it itself. close
 * gives the last buffer back to the pool.
 */
package com.brinotor.http.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ByteArrayOutputStream whose buffers are taken from a ByteArrayPool and handed back to it when
 * they grow or when the stream is closed.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

	/** Used when the expected size is unknown (-1) or smaller. */
	private static final int DEFAULT_SIZE = 256;

	private final ByteArrayPool mPool;

	public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
		// Size 0 avoids allocating a buffer that would be replaced right away.
		super(0);
		mPool = pool;
		buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
	}

	/**
	 * Moves the content to a pooled buffer of at least twice the needed size when it does not fit.
	 */
	private void expand(int len) {
		if (count + len <= buf.length) {
			return;
		}
		// Doubling keeps copies rare: with count 200 and a 256-byte buffer, writing 100 bytes asks
		// the pool for 600.
		byte[] newBuf = mPool.getBuf((count + len) * 2);
		System.arraycopy(buf, 0, newBuf, 0, count);
		mPool.returnBuf(buf);
		buf = newBuf;
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int len) {
		expand(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(int oneByte) {
		expand(1);
		super.write(oneByte);
	}

	@Override
	public void close() throws IOException {
		mPool.returnBuf(buf);
		// An empty array keeps later writes working; they take a fresh buffer through expand.
		buf = new byte[0];
		count = 0;
		super.close();
	}
}
