// Stand-in for the IDE's usage statistics: a field with its value, written as name=value.
package com.intellij.internal.statistic.eventLog.events;

public record EventPair<T>(EventField<T> field, T data) {
  @Override
  public String toString() {
    return field.name + "=" + field.render.apply(data);
  }
}
