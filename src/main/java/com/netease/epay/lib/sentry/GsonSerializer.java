/*
 * Writes a SentryEnvelope to a stream as newline-separated parts: the envelope header as a JSON
 * line, then, for each item, its header as a JSON line, its raw data bytes and a newline. JSON
 * text goes through a buffered UTF-8 writer, while item data goes straight to the underlying
 * stream.
 */
package com.netease.epay.lib.sentry;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class GsonSerializer implements ISerializer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @SuppressWarnings("CharsetObjectCanBeUsed")
    @Override
    public void serialize(SentryEnvelope envelope, OutputStream outputStream) throws Exception {
        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, UTF_8));

        final SentryEnvelopeHeader envelopeHeader = envelope.getHeader();
        // The sent-at time is stamped just before the header is turned into JSON, so it reflects
        // serialization time.
        envelopeHeader.setSentAt();
        try {
            writer.write(Gsons.get().toJson(envelopeHeader));
            writer.write("\n");

            for (SentryEnvelopeItem item : envelope.getItems()) {
                try {

                    // The data is fetched before anything is written, so a failure here drops the
                    // item without leaving a stray header.
                    final byte[] data = item.getData();
                    writer.write(Gsons.get().toJson(item.getHeader()));
                    writer.write("\n");
                    // The writer buffers text, so it must flush before raw bytes go to
                    // outputStream or the bytes would land ahead of their header.
                    writer.flush();

                    outputStream.write(data);
                    writer.write("\n");
                } catch (Exception e) {
                    Logger.w(EpaySentry.TAG, "Failed to create envelope item. Dropping it." + e);
                }
            }
        } finally {
            // Runs even when writing fails, so text already buffered still reaches the stream.
            writer.flush();
        }
    }
}
