/*
 * Static helpers for a null-or-empty string check and for grouping a list by one bean property
 * into an insertion-ordered map of lists.
 */
package com.example.blesdk.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParserUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Groups items by the value of a bean property (read through its getter), keeping the order in
     * which each value is first seen.
     */
    public static <T> Map<String, List<T>> groupByMode(String field, List<T> items) {
        Map<String, List<T>> groups = new LinkedHashMap<>();
        // A null list gives an empty map rather than null.
        if (items == null) return groups;
        // The getter name is built from the field name: "mode" becomes "getMode". An empty field
        // name fails here on charAt(0).
        String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        for (T item : items) {
            String key;
            try {
                // getMethod finds only public getters, including inherited ones.
                Method m = item.getClass().getMethod(getter);
                // String.valueOf turns a null property into the key "null", so all items with a
                // null value fall into one group.
                key = String.valueOf(m.invoke(item));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no property " + field + " on " + item.getClass(), e);
            }
            List<T> list = groups.get(key);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(key, list);
            }
            list.add(item);
        }
        return groups;
    }
}
