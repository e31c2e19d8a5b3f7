/*
 * Serves a byte array through DataFetcher. The constructor keeps what ByteCopier.copy returns, get
 * and getSize read that stored array, and cleanup does nothing.
 */
package app.bytes;

import app.util.ByteCopier;

import app.data.DataFetcher;

public class ByteArrayDataFetcher implements DataFetcher<byte[]> {

    private final byte[] bytes;

    public ByteArrayDataFetcher(final byte[] bytes) {
        this.bytes = ByteCopier.copy(bytes);
    }

    @Override
    public void cleanup() {
        // NOOP
    }

    @Override
    public byte[] get() {
        // Returns the stored reference itself, so every caller shares one array.
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
