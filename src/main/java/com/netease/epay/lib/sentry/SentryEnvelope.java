/*
 * Pairs an envelope header, which carries the event id, with a list of items. The from factory
 * always builds an envelope with exactly one item made from the given event.
 */
package com.netease.epay.lib.sentry;

import java.util.ArrayList;
import java.util.List;

public class SentryEnvelope {

  private final SentryEnvelopeHeader header;
  private final List<SentryEnvelopeItem> items;

  public SentryEnvelope(final String eventId, final SentryEnvelopeItem item) {
    header = new SentryEnvelopeHeader(eventId);
    items = new ArrayList<>();
    items.add(item);
  }

  public static <T extends SentryBaseEvent<T>> SentryEnvelope from(final T event) {
    // The header id and the event id match because both come from getEventId.
    return new SentryEnvelope(event.getEventId(), SentryEnvelopeItem.fromEvent(event));
  }

  public SentryEnvelopeHeader getHeader() {
    return header;
  }

  public List<SentryEnvelopeItem> getItems() {
    return items;
  }
}
