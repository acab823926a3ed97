// Stand-in for the IDE's usage statistics: the kinds of event fields that the collector uses.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class EventFields {
  public static EventField<Integer> Int(String name) {
    return new EventField<>(name, String::valueOf);
  }

  public static <T extends Enum<T>> EventField<T> Enum(String name) {
    return new EventField<>(name, T::name);
  }

  public static <T extends Enum<T>> EventField<List<T>> EnumList(String name, Function<T, String> transform) {
    return new EventField<>(name, list -> list.stream().map(transform).collect(Collectors.joining(",", "[", "]")));
  }
}
