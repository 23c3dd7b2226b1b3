/*
 * ITransport that delegates to one HttpConnection and turns any exception it throws into a logged
 * error result instead of letting it escape.
 */
package com.netease.epay.lib.sentry;

import java.io.IOException;
import java.util.Objects;

public class HttpTransport implements ITransport {

  private final SentryOptions options;
  private final HttpConnection connection;

  public HttpTransport(SentryOptions options,
      RequestDetails requestDetails) {
    this.options = Objects.requireNonNull(options, "options is required");
    // The wrapped object is freshly constructed, so this null check cannot fail; only options is
    // really checked.
    connection = Objects.requireNonNull(new HttpConnection(options, requestDetails), "httpConnection is required");
  }

  @Override
  public TransportResult send(SentryEnvelope env) throws IOException {
    try {
      TransportResult result = this.connection.send(env);
      options.getLogger().i(EpaySentry.TAG, "send result: " + result);
      return result;
    } catch (Exception e) {
      options.getLogger().e(EpaySentry.TAG,"An exception occurred while sending the event to Sentry.\n" +
          EpaySentry.getStackTrace(e));
      return TransportResult.error(-3);
    }
  }
}
