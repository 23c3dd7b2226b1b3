/*
 * Chooses how envelopes leave the device: the built-in factory makes an HttpTransport from the
 * options and from the resolved URL and headers.
 */
package com.netease.epay.lib.sentry;

/**
 * Makes the transport events are sent through.
 */
public interface ITransportFactory {
    ITransport create(SentryOptions options, RequestDetails requestDetails);

    class HttpTransportFactory implements ITransportFactory {
        @Override
        public ITransport create(SentryOptions options, RequestDetails requestDetails) {
            return new HttpTransport(options, requestDetails);
        }
    }
}
