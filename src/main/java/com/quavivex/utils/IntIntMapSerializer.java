/*
 * Serializes an IntIntMap to JSON as one flat array of alternating keys and values, and reads it
 * back pair by pair.
 */
package com.quavivex.utils;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class IntIntMapSerializer implements Json.Serializer<IntIntMap> {
  @Override
  public void write(Json json, IntIntMap map, Class knownType) {
    json.writeArrayStart();
    IntIntMap.Entries entries = map.entries();
    while (entries.hasNext()) {
      IntIntMap.Entry entry = entries.next();
      json.writeValue(entry.key);
      json.writeValue(entry.value);
    }
    json.writeArrayEnd();
  }

  @Override
  public IntIntMap read(Json json, JsonValue jsonData, Class type) {
    IntIntMap map = new IntIntMap();
    JsonValue data = jsonData.child;
    // Stops when fewer than two elements remain, so [3,7,5,1] becomes {3:7, 5:1} and a trailing
    // unpaired key is dropped.
    while (data != null && data.next != null) {
      map.put(data.asInt(), data.next.asInt());
      data = data.next.next;
    }
    return map;
  }
}
