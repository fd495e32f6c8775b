/*
 * Uses the same flat alternating key/value array layout as the IntIntMap serializer, with values
 * written and read as longs.
 */
package com.quavivex.utils;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class IntLongMapSerializer implements Json.Serializer<IntLongMap> {
  @Override
  public void write(Json json, IntLongMap map, Class knownType) {
    json.writeArrayStart();
    IntLongMap.Entries entries = map.entries();
    while (entries.hasNext()) {
      IntLongMap.Entry entry = entries.next();
      json.writeValue(entry.key);
      json.writeValue(entry.value);
    }
    json.writeArrayEnd();
  }

  @Override
  public IntLongMap read(Json json, JsonValue jsonData, Class type) {
    IntLongMap map = new IntLongMap();
    JsonValue data = jsonData.child;
    // An array without elements yields an empty map, and an odd final element is ignored.
    while (data != null && data.next != null) {
      map.put(data.asInt(), data.next.asLong());
      data = data.next.next;
    }
    return map;
  }
}
