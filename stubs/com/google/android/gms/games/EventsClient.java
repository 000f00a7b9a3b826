// Stand-in for Play Games' events client: totals per event id are kept in Games.eventTotals.
package com.google.android.gms.games;

public class EventsClient {

  EventsClient() {}

  public void increment(String eventId, int amount) {
    Games.eventTotals.merge(eventId, (long) amount, Long::sum);
  }
}
