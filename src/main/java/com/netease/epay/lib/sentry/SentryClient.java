/*
 * Builds a transport from SentryOptions and sends events through it as envelopes. The constructor
 * makes sure a transport factory exists, resolves the request details once and creates the
 * transport. send wraps the event in a single-item envelope and hands it on. EpaySentry builds a
 * new client for each call, so this setup is repeated every time.
 */
package com.netease.epay.lib.sentry;

import java.io.IOException;
import java.util.Objects;

public class SentryClient {

    static final String SENTRY_PROTOCOL_VERSION = "7";

    private final SentryOptions options;

    private final ITransport transport;

    SentryClient(SentryOptions options) {

        this.options = Objects.requireNonNull(options, "SentryOptions is required.");

        // The default HTTP factory is stored in the shared options under a class-wide lock, so
        // concurrent first calls install it only once.
        synchronized (SentryClient.class) {
            if (options.getTransportFactory() == null) {
                options.setTransportFactory(new ITransportFactory.HttpTransportFactory());
            }
        }
        RequestDetailsResolver resolver = new RequestDetailsResolver(options);
        RequestDetails requestDetails = resolver.resolve();
        // The resolved request details are fixed into this transport for the client's lifetime.
        transport = options.getTransportFactory().create(options, requestDetails);
    }

    public <T extends SentryBaseEvent<T>> TransportResult send(T event) {
        return send(SentryEnvelope.from(event));
    }

    private TransportResult send(SentryEnvelope envelope) {
        try {
            return transport.send(envelope);
        } catch (IOException e) {
            options.getLogger().e(EpaySentry.TAG,"An exception occurred while sending the event to Sentry.\n" +
                    EpaySentry.getStackTrace(e));
        }
        // Reached only when the transport throws IOException; the no-argument error carries no
        // specific code.
        return TransportResult.error();
    }

    static SentryClient from(SentryOptions options) {
        return new SentryClient(options);
    }
}
