/*
 * ByteArrayOutputStream whose backing array is borrowed from a Volley ByteArrayPool and handed
 * back when it is replaced or the stream closes. The constructor borrows at least 256 bytes. Each
 * write first calls ensureCapacity, which borrows twice the needed size, copies the count bytes
 * written so far and returns the old array. Example: with count 300 and a 512-byte buffer, a
 * 400-byte write needs 700 and asks for 1400. close sets buf to null, so no write may follow it.
 */
package app.network2;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public static final int DEFAULT_BUFFER_SIZE = 256;
    public final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_BUFFER_SIZE);
    }

    public PooledByteArrayOutputStream(ByteArrayPool pool, int bufferSize) {
        this.pool = pool;
        this.buf = pool.getBuf(Math.max(bufferSize, DEFAULT_BUFFER_SIZE));
    }

    public final void ensureCapacity(int additionalBytes) {
        int requiredCapacity = this.count + additionalBytes;

        if (requiredCapacity <= this.buf.length) {
            return;
        }

        byte[] newBuf = pool.getBuf(requiredCapacity * 2);
        System.arraycopy(this.buf, 0, newBuf, 0, this.count);
        pool.returnBuf(this.buf);
        this.buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(int byte1) {
        ensureCapacity(1);
        super.write(byte1);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length) {
        ensureCapacity(length);
        super.write(buffer, offset, length);
    }
}
