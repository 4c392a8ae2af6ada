package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.engine.Engine;

import java.util.HashMap;
import java.util.StringTokenizer;

/** A class containing some utility functions used by QueryBuilder classes */
public class QueryBuilderUtilities {


    /**
    * A reference type object to a boolean.
    */
    public static class BooleanParam {
        public boolean value;
    }

    /** Parse a list of strings and map them to their index */
    public static void addListItemsToMap(String[] listItems, HashMap<String, Integer> outMap){
        // Each element may hold several names separated by tabs, newlines, carriage returns or
        // commas, and every name maps to that element's index. Spaces are not separators. Keys are
        // upper-cased so lookups must upper-case too. A name repeated in a later element is
        // overwritten, so the last index wins; for {"A,B", "B"} the map is A=0, B=1.
        for (int listItemIndex = 0; listItemIndex < listItems.length; listItemIndex++) {
            String tokenizedItem = listItems[listItemIndex].toUpperCase();
            StringTokenizer tokens = new StringTokenizer(tokenizedItem, "\t\n\r,");
            while (tokens.hasMoreTokens()) {
                // An empty element or one made only of separators adds nothing.
                outMap.put(tokens.nextToken(), new Integer(listItemIndex));
            }
        }
    }


    /**
     * Map the targets held in the configuration under each of the given keys to that key's index.
     * A key that the configuration does not hold adds nothing; a value may list several targets,
     * separated as in addListItemsToMap.
     */
    public static void addRegListItemsToMap(String[] regKeys, HashMap<String, Integer> outMap){
        for (int keyIndex = 0; keyIndex < regKeys.length; keyIndex++) {
            String[] values =
                Engine.getDefault().getConfigurationManager().getStringArray(regKeys[keyIndex]);
            if (values == null) {
                continue;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    continue;
                }
                StringTokenizer tokens = new StringTokenizer(values[i].toUpperCase(), "\t\n\r,");
                while (tokens.hasMoreTokens()) {
                    outMap.put(tokens.nextToken(), Integer.valueOf(keyIndex));
                }
            }
        }
    }


    /**
     * Get the object corresponding to the specified key from a map.
     * If there is no entry for the key, attempt to get the object corresponding to the
     * default key, and if there is none, get the entry for the wildcard "*".
     * @param map - a HashMap of values indexed by upper-case string keys.
     * @param key - the key into the hash map.  Must not be null.
     * @param defaultKey - the default key.  Must not be null.
     * @returns the mapped value, or null if none of the keys match
     */
    public static Integer getMappedObject(HashMap<String, Integer> map, String key, String defaultKey){
        // Lookup order is exact key, then default key, then the "*" entry; both keys are
        // upper-cased to match how addListItemsToMap stores them.
        Integer result = map.get(key.toUpperCase());
        if (result == null) {
            result = map.get(defaultKey.toUpperCase());
            if (result == null) {
                result = map.get("*");
            }
        }

        return result;
    }


    /**
     * Return the index in strList of the String that contains toFind.
     * Ignore case.
     * A match occurs if the strings match ignoring case
     * && (the str ends the target || the next char is space, '.' or ',')
     * Returns the index if the str is found, otherwise -1.
     */
    public static int getStrListIndex(String[] str, String toFind) {
        int ix;
        toFind = toFind.toUpperCase();
        // An empty toFind is found at index 0 of every entry, so the first entry matches whenever
        // the array is non-empty.
        int tofindLen = toFind.length();

        for (int i = 0; i < str.length; i++) {
            String test = str[i].toUpperCase();
            ix = test.indexOf(toFind);
            while (ix >= 0) {
                // A match at the very end of the string counts; otherwise the next character must
                // be a space, '.' or ','. The length check comes first so charAt never reads past
                // the end.
                if (ix + tofindLen >= test.length()
                || test.charAt(ix + tofindLen) == ' '
                || test.charAt(ix + tofindLen) == '.'
                || test.charAt(ix + tofindLen) == ',') {
                    return i;
                }
                ix = test.indexOf(toFind, ix + 1);
            }
        }
        return -1;
    }


    /** Find the last instance of a separator character */
    public static int lastIndexOf(String searchString, char separator) {
        int result = -1;
        // Scans forward and keeps the last hit; the result equals String.lastIndexOf for the same
        // char, or -1 when absent.
        int sepIndex = searchString.indexOf(separator);
        while (sepIndex >= 0) {
            result = sepIndex;
            sepIndex = searchString.indexOf(separator, sepIndex+1);
        }

        return result;
    }


    /**
     * Find an occurrence of ch that is not inside a quote and return its index, or -1 if no such char.
     * quotes holds the opening and quotes2 the matching closing strings,
     * such as ( and ), or [ and ].
     */
    public static int findUnquotedChar(String str, char ch, String[] quotes, String[] quotes2, boolean forward) {
        // Get first occurrence of separator char.
        int commaPos = (forward? str.indexOf(ch) : str.lastIndexOf(ch));
        // If ch never appears, no quote pair needs checking.
        if (commaPos == -1) {
            return commaPos;
        }

        // Now we need to see if the char is inside a quote pair.
        // Find the position of each quoted string and see if the char position
        // is inside that quote; if it is, the char doesn't count.

        for (int i = 0; i < quotes.length && i < quotes2.length; i++) {
            // Empty or null opening strings are skipped, otherwise startsWith would match at every
            // position.
            if (quotes[i] ==null || quotes[i].length() == 0) {
                continue;
            }
            int newPos = -1;
            if (forward) {
                // Search forward.
                int nestedCount = 0;
                // Nesting is counted, so "(a,(b),c)" keeps the inner ',' quoted until the outer
                // ')' closes. When the open and close strings are the same, the close test runs
                // first while nested, so the pair toggles.
                for (int j = 0; j < str.length(); j++) {
                    if (nestedCount > 0) {
                        if (str.startsWith(quotes2[i], j)) {
                            nestedCount--;
                        } else if (str.startsWith(quotes[i], j)) {
                            nestedCount++;
                        }
                    } else {
                        if (str.startsWith(quotes[i], j)) {
                            nestedCount++;
                        } else if (str.charAt(j) == ch) {
                            newPos = j;
                            break;  // found char we want
                        }
                    }
                }
            } else {
                // Search backwards.
                int nestedCount = 0;
                // The backward scan mirrors the forward one: the closing string opens a nested run
                // and the opening string ends it.
                for (int j = str.length() - 1; j >= 0; j--) {
                    if (nestedCount > 0) {
                        if (str.startsWith(quotes[i], j)) {
                            nestedCount--;
                        } else if (str.startsWith(quotes2[i], j)) {
                            nestedCount++;
                        }
                    } else {
                        if (str.startsWith(quotes2[i], j)) {
                            nestedCount++;
                        } else if (str.charAt(j) == ch) {
                            newPos = j;
                            break;  // found char we want
                        }
                    }
                }
            }
            // One quote pair that hides every occurrence makes the whole result -1, and the
            // remaining pairs are not checked.
            if (newPos == -1) {
                commaPos = -1;
                break;  // every occurrence is inside a quote
            }
            if (forward) {
                // Each pair is checked separately, and the result is the occurrence furthest into
                // the scan among those pairs. Quoting by one pair is not checked against the other
                // pairs.
                if (newPos > commaPos ) {
                    commaPos = newPos;
                }
            } else {
                if (newPos < commaPos ) {
                    commaPos = newPos;
                }
            }
        }
        return commaPos;

    }


} // End QueryBuilderUtilities
