/*
 * Builds small read-only sets and maps. The fixed-size overloads each fill an ArraySet or ArrayMap
 * created with exactly their argument count as capacity, then wrap it unmodifiable. The varargs
 * overload picks one of those overloads by array length. Duplicate arguments collapse, so a(x, x)
 * yields a one-element set.
 */
package com.google.android.gms.common.a;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class d
{
  public static <T> Set<T> a()
  {
    return Collections.emptySet();
  }
  
  public static <T> Set<T> a(T item)
  {
    return Collections.singleton(item);
  }
  
  public static <T> Set<T> a(T item1, T item2)
  {
    ArraySet set = new ArraySet(2);
    set.add(item1);
    set.add(item2);
    return Collections.unmodifiableSet(set);
  }
  
  public static <T> Set<T> a(T item1, T item2, T item3)
  {
    ArraySet set = new ArraySet(3);
    set.add(item1);
    set.add(item2);
    set.add(item3);
    return Collections.unmodifiableSet(set);
  }
  
  public static <T> Set<T> a(T item1, T item2, T item3, T item4)
  {
    ArraySet set = new ArraySet(4);
    set.add(item1);
    set.add(item2);
    set.add(item3);
    set.add(item4);
    return Collections.unmodifiableSet(set);
  }
  
  public static <T> Set<T> a(T... items)
  {
    Set set;
    // Lengths 0 to 4 go to the fixed overloads, so a one-element array ends up as a singleton set.
    // Longer arrays fall to the default branch; for example, 10 items go into the ArraySet and 40
    // into the HashSet.
    switch (items.length)
    {
    case 0: 
      set = a();
      break;
    case 1: 
      set = a(items[0]);
      break;
    case 2: 
      set = a(items[0], items[1]);
      break;
    case 3: 
      set = a(items[0], items[1], items[2]);
      break;
    case 4: 
      set = a(items[0], items[1], items[2], items[3]);
      break;
    default: 
      // Small sets use the compact set, larger ones a HashSet
      set = Collections.unmodifiableSet(items.length <= 32 ? new ArraySet(Arrays.asList(items))
          : new HashSet(Arrays.asList(items)));
      break;
    }
    return set;
  }
  
  /**
   * Each put replaces any earlier value for an equal key, so repeated keys keep the last value and
   * the map can hold fewer than six entries.
   */
  public static <K, V> Map<K, V> a(K key1, V value1, K key2, V value2, K key3, V value3, K key4, V value4, K key5, V value5, K key6, V value6)
  {
    ArrayMap map = new ArrayMap(6);
    map.put(key1, value1);
    map.put(key2, value2);
    map.put(key3, value3);
    map.put(key4, value4);
    map.put(key5, value5);
    map.put(key6, value6);
    return Collections.unmodifiableMap(map);
  }
  
  public static <K, V> Map<K, V> b(K key, V value)
  {
    return Collections.singletonMap(key, value);
  }
}
