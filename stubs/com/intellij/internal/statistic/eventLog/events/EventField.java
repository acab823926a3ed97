// Stand-in for the IDE's usage statistics: a named field of an event, with how its value is written.
package com.intellij.internal.statistic.eventLog.events;

import java.util.function.Function;

public class EventField<T> {
  final String name;
  final Function<T, String> render;

  EventField(String name, Function<T, String> render) {
    this.name = name;
    this.render = render;
  }

  public EventPair<T> with(T data) {
    return new EventPair<>(this, data);
  }
}
