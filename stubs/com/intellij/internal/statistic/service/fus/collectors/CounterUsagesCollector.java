// Stand-in for the IDE's usage statistics: a collector that records events of its group as they
// happen.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public abstract class CounterUsagesCollector {
  public abstract EventLogGroup getGroup();
}
