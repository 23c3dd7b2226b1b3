/*
 * An InputStream that forwards to a stream placed later in a shared holder, so a reader can start
 * before the data exists. Each read and skip first waits on the holder's data signal, then
 * forwards to the holder's stream if one is set. close releases that stream and clears the
 * holder's references, and available reports a size parsed from the holder's URL when one is set.
 */
package ren.yale.android.cachewebviewlib;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

class MyWebResourceInputStream extends InputStream {

    private Com holder;

    public MyWebResourceInputStream(Com holder) {
        this.holder = holder;
    }

    /**
     * Blocks for at most 100 seconds; after the timeout or an interrupt it returns, and callers go
     * on with whatever stream is present.
     */
    protected void wait_data() {
        try {
            holder.haveData.await(100L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a leading number before the first underscore in the last path segment, e.g.
     * ".../1024_app.js" gives 1024. No underscore, an underscore at index 0, or a non-numeric
     * prefix all give 0.
     */
    public static long getSizeByUrl(String url) {
        String lastString = url.substring(url.lastIndexOf("/") + 1);
        int start_index = lastString.indexOf('_');
        long size = 0;

        if (start_index > 0) {
            String sizeString = lastString.substring(0, start_index);
            try {
                size = Long.parseLong(sizeString);
            } catch (NumberFormatException e) {
            }
        }
        return size;
    }

    @Override
    public int read() throws IOException {
        wait_data();
        if (holder.inputStreamRef.get() == null) {
            // Returns -1 when no stream is set, so the caller sees end of stream.
            return -1;
        }
        return holder.inputStreamRef.get().read();
    }

    @Override
    public void close() throws IOException {
        if (holder.inputStreamRef.get() != null) {
            holder.inputStreamRef.get().close();
            holder.inputStreamRef.set(null);
        }
        if (holder.headersRef.get() != null) {
            holder.headersRef.set(null);
        }
        if (holder.response.get() != null) {
            holder.headersRef.set(null);
        }
        if (holder != null) {
            holder = null;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        wait_data();
        return holder.inputStreamRef.get() != null ? holder.inputStreamRef.get().skip(n) : 0;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (holder.inputStreamRef.get() != null) {
            holder.inputStreamRef.get().reset();
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        wait_data();
        if (holder.inputStreamRef.get() != null) {
            return holder.inputStreamRef.get().read(buffer);
        }
        // Without a stream this falls to InputStream's default, which calls the overridden read
        // methods and so yields -1 for a non-empty request.
        return super.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        wait_data();
        if (holder.inputStreamRef.get() != null) {
            return holder.inputStreamRef.get().read(buffer, offset, length);
        }
        return super.read(buffer, offset, length);
    }

    @Override
    public int available() throws IOException {
        // A URL takes precedence over the stream, so the size encoded in the URL is reported even
        // once the stream is present.
        if (holder.url != null) {
            return (int) getSizeByUrl(holder.url);
        }
        if (holder.inputStreamRef.get() != null) {
            return holder.inputStreamRef.get().available();
        }
        return super.available();
    }

    @Override
    public boolean markSupported() {
        if (holder.inputStreamRef.get() != null) {
            return holder.inputStreamRef.get().markSupported();
        }
        return super.markSupported();
    }
}
