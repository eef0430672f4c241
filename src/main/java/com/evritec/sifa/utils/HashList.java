package com.evritec.sifa.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordered multimap: each value is filed under the key its KeySort gives, keys keep their insertion
 * order until sortKeyComparator sorts them, and keys and values are reached by index.
 */
public class HashList<K, V> {

    private final KeySort<K, V> keySort;
    private final List<K> keys = new ArrayList<K>();
    private final Map<K, List<V>> map = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public boolean add(V value) {
        K key = keySort.getKey(value);
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
            keys.add(key);
        }
        return list.add(value);
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(keys, comparator);
    }

    /**
     * Number of keys.
     */
    public int size() {
        return keys.size();
    }

    /**
     * The live, mutable list of the values filed under the key at this index.
     */
    public List<V> getValueListIndex(int keyIndex) {
        return map.get(keys.get(keyIndex));
    }

    public V getValueIndex(int keyIndex, int valueIndex) {
        return getValueListIndex(keyIndex).get(valueIndex);
    }

    /**
     * Index of the key, or -1 when absent.
     */
    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }
}
