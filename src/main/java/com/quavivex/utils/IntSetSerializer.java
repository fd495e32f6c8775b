/*
 * Serializes an IntSet as a plain JSON array of its members in the set's iteration order, and
 * rebuilds the set from that array.
 */
package com.quavivex.utils;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class IntSetSerializer implements Json.Serializer<IntSet> {
  @Override
  public void write(Json json, IntSet set, Class knownType) {
    json.writeArrayStart();
    IntSet.IntSetIterator iterator = set.iterator();
    while (iterator.hasNext) {
      json.writeValue(iterator.next());
    }
    json.writeArrayEnd();
  }

  @Override
  public IntSet read(Json json, JsonValue jsonData, Class type) {
    IntSet set = new IntSet();
    set.addAll(jsonData.asIntArray());
    return set;
  }
}
