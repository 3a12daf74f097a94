/*
 * Shared section markers for indexed lists: a search marker, a catch-all marker, and the set of
 * upper-case letters A to Z, built once when the class loads.
 */
package com.dralania.org.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Section letters of the indexed lists: the search row, the letters A-Z and the catch-all.
 */
public class SearchUtils {

    public static final Character searchChar = '\u641c';

    public static final Character defaultChar = '#';

    public static final Set<Character> headerSet = new HashSet<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) {
            headerSet.add(c);
        }
    }
}
