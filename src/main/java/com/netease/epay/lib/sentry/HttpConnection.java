/*
 * Sends one gzip-compressed envelope as an HTTP POST and turns the server reply into a
 * TransportResult. send opens and configures the connection in createConnection, streams the
 * serialized envelope through gzip, then always goes through readAndLog. readAndLog reads the
 * status, logs it, maps it to success or an error code, and closes the connection in every case.
 * Timeouts, hostname verifier, SSL socket factory, serializer, logger and debug flag all come from
 * the shared SentryOptions.
 */
package com.netease.epay.lib.sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

final class HttpConnection {

  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final RequestDetails requestDetails;
  private final SentryOptions options;

  public HttpConnection(SentryOptions options,
      RequestDetails requestDetails) {
    this.requestDetails = requestDetails;
    this.options = options;
  }

  HttpURLConnection open() throws java.io.IOException {
    final URL url = requestDetails.getUrl();
    final URLConnection connection = url.openConnection();
    // The cast assumes the resolved URL is http or https; other schemes would fail here with
    // ClassCastException.
    return (HttpURLConnection) connection;
  }

  private HttpURLConnection createConnection() throws IOException {
    final HttpURLConnection connection = open();
    // sets all headers
    for (Map.Entry<String, String> header : requestDetails.getHeaders().entrySet()) {
      // Per-request headers are set first, so the fixed headers set below replace any that share a
      // name.
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    connection.setRequestMethod("POST");

    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Encoding", "gzip");
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("Connection", "close");
    connection.setConnectTimeout(options.getConnectionTimeoutMillis());
    connection.setReadTimeout(options.getReadTimeoutMillis());
    final HostnameVerifier hostnameVerifier = options.getHostnameVerifier();
    // A custom verifier and socket factory apply only to HTTPS connections; plain HTTP ignores
    // them.
    if (connection instanceof HttpsURLConnection) {
      if (hostnameVerifier != null) {
        HttpsURLConnection sslConnection = ((HttpsURLConnection) connection);
        sslConnection.setHostnameVerifier(hostnameVerifier);
      }
    }
    final SSLSocketFactory sslSocketFactory = options.getSslSocketFactory();
    if (connection instanceof HttpsURLConnection &&
        sslSocketFactory != null) {
      ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
    }
    // Connecting here means timeouts and TLS errors surface from createConnection, before any body
    // is written.
    connection.connect();
    return connection;
  }

  public TransportResult send(SentryEnvelope envelope) throws IOException {
    final HttpURLConnection connection = createConnection();
    try {
      try (final OutputStream outputStream = connection.getOutputStream()) {
        // Closing the gzip stream writes the gzip trailer; the body is only complete once this
        // block exits.
        try (GZIPOutputStream gzip = new GZIPOutputStream(outputStream)) {
          options.getSerializer().serialize(envelope, gzip);
          outputStream.flush();
        }
      }
    } catch (Throwable throwable) {
      // A serialization failure is logged but not rethrown, so the response is still read and its
      // status returned.
      try {
        options.getLogger().e(EpaySentry.TAG,
            "An exception occurred while serializing the event." + throwable.getMessage());
      } catch (Throwable loggingError) {
        // the response is still read and the connection closed before rethrowing
        readAndLog(connection);
        throw loggingError;
      }
    }
    return readAndLog(connection);
  }

  private TransportResult readAndLog(HttpURLConnection connection) {
    // logging part, doesn't throw
    try {
      // Reading the status completes the request, and any IOException from it becomes error(-2)
      // below.
      int responseCode = connection.getResponseCode();
      if (options.isDebug()) {
        options.getLogger().d(
            EpaySentry.TAG,
            "Received response message: " + connection.getResponseMessage());
      }

      // Only 200 counts as success; any other status, such as 429 or 202, becomes error with that
      // status as its code.
      if (!isSuccessfulResponseCode(responseCode)) {
        options.getLogger().e(EpaySentry.TAG,"API request failed with response code: " + responseCode);
        if (options.isDebug()) {
          // The error body is read only in debug mode, since it adds extra reads on a failed
          // request.
          final String errorMessage = getErrorMessageFromStream(connection);
          options.getLogger().e(EpaySentry.TAG,"API request failed with response: " + errorMessage);
        }
        return TransportResult.error(responseCode);
      } else {
        return TransportResult.success();
      }
    } catch (IOException e) {
      options.getLogger().e(EpaySentry.TAG,"Error reading and logging the response stream.");
    }
    finally {
      // Runs before each return, so the connection is closed whether the result is success, an
      // HTTP error or -2.
      closeAndDisconnect(connection);
    }
    return TransportResult.error(-2);
  }

  private void closeAndDisconnect(HttpURLConnection connection) {
    try {
      // On an error status getInputStream throws IOException, which is ignored so that disconnect
      // still runs.
      connection.getInputStream().close();
    }
    catch (IOException ignored) { }
    finally {
      connection.disconnect();
    }
  }

  private String getErrorMessageFromStream(HttpURLConnection connection) {
    try (final InputStream errorStream = connection.getErrorStream();
        final BufferedReader reader =
            new BufferedReader(new InputStreamReader(errorStream, UTF_8))) {

      final StringBuilder sb = new StringBuilder();
      boolean first = true;
      // Lines are joined with "\n" between them and no trailing newline, so "a" and "b" become
      // "a\nb".
      for (String line; (line = reader.readLine()) != null; first = false) {
        if (!first) {
          sb.append("\n");
        }
        sb.append(line);
      }
      return sb.toString();
    } catch (IOException e) {
      return "Failed to obtain error message while analyzing send failure.";
    }
  }

  private boolean isSuccessfulResponseCode(int responseCode) {
    return (responseCode == HttpURLConnection.HTTP_OK);
  }

}
