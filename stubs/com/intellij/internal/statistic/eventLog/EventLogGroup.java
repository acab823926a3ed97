// Stand-in for the IDE's usage statistics: a group of events that a collector records.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;

public class EventLogGroup {
  public EventLogGroup(String id, int version) {
  }

  public VarargEventId registerVarargEvent(String eventId, EventField<?>... fields) {
    return new VarargEventId(eventId);
  }
}
