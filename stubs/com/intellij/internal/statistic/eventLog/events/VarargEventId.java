// Stand-in for the IDE's usage statistics: an event whose log writes one line to standard error,
// the event id and then each field's name and value.
package com.intellij.internal.statistic.eventLog.events;

import java.util.Arrays;
import java.util.stream.Collectors;

public class VarargEventId {
  private final String eventId;

  public VarargEventId(String eventId) {
    this.eventId = eventId;
  }

  public void log(EventPair<?>... pairs) {
    System.err.println(eventId + Arrays.stream(pairs).map(pair -> " " + pair).collect(Collectors.joining()));
  }
}
