package com.lorlato.android.services;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Input stream whose skip() reads a single byte whenever the underlying skip makes no progress
class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Keeps skipping until n bytes are skipped or EOF is reached. When the wrapped skip returns 0,
     * one byte is read to tell a stall from EOF. For example, with n = 10, a skip of 6, then 0
     * with a byte read, then 3 gives 10. The result is below n only at EOF, and a non-positive n
     * returns 0.
     */
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                int b = read();
                if (b < 0) {
                    break;  // we reached EOF
                } else {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
