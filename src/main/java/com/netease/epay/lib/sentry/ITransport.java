/*
 * Contract for delivering one envelope and reporting the outcome as a TransportResult.
 */
package com.netease.epay.lib.sentry;

import java.io.IOException;

public interface ITransport {
  TransportResult send(SentryEnvelope event) throws IOException;
}
