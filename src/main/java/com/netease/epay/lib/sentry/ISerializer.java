/*
 * Contract for writing a whole envelope to an output stream; any failure may be thrown.
 */
package com.netease.epay.lib.sentry;

import java.io.OutputStream;

public interface ISerializer {
  void serialize(SentryEnvelope envelope, OutputStream outputStream) throws Exception;
}
