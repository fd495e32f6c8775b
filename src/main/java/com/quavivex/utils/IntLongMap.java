package com.quavivex.utils;

import com.badlogic.gdx.utils.IntMap;

/**
 * Map of int keys to long values. Saved through IntLongMapSerializer.
 */
public class IntLongMap {
	private final IntMap<Long> map = new IntMap<Long>();

	public void put(int key, long value) {
		map.put(key, value);
	}

	public long get(int key, long defaultValue) {
		Long value = map.get(key);
		return value == null ? defaultValue : value;
	}

	public Entries entries() {
		return new Entries(map.entries());
	}

	public static class Entry {
		public int key;
		public long value;
	}

	/**
	 * Iterates the entries; next() hands back the same Entry object each time.
	 */
	public static class Entries {
		private final IntMap.Entries<Long> entries;
		private final Entry entry = new Entry();

		Entries(IntMap.Entries<Long> entries) {
			this.entries = entries;
		}

		public boolean hasNext() {
			return entries.hasNext();
		}

		public Entry next() {
			IntMap.Entry<Long> next = entries.next();
			entry.key = next.key;
			entry.value = next.value;
			return entry;
		}
	}
}
