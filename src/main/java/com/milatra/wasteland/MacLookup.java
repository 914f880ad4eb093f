/*
 * Maps a hardware address to a vendor string by its first six hex digits. It searches the
 * macaddress array and returns the entry at the same index of maclookup, or an empty string when
 * there is no match.
 */
package com.milatra.wasteland;

public class MacLookup {

    /**
     * Loaded on first use of the class, so Ui.context must already be set; address must be sorted
     * by String.compareTo and line up index for index with lookup.
     */
    private static String[] address = Ui.context.getResources().getStringArray(R.array.macaddress);
    private static String[] lookup = Ui.context.getResources().getStringArray(R.array.maclookup);

    public static String lookup(String mac) {
        while (mac.contains(":")) mac = mac.replace(":", "");
        while (mac.contains("-")) mac = mac.replace("-", "");
        // For example, 00:1a:2b:3c:4d:5e becomes 001a2b here and 001A2B after upper-casing.
        if (mac.length() > 6) mac = mac.substring(0,6);
        mac = mac.toUpperCase();
        int result = binarySearch(address, 0, address.length, mac);
        if (result == -1)
            return "";
        else {
            if (address[result].compareTo(mac) == 0)
                return lookup[result];
            else
                return "";
        }
    }

    /**
     * Searches recursively within inclusive bounds; an index past the array end is reported as not
     * found (-1).
     */
    private static int binarySearch(String[] a, int start, int end, String key) {
        int result = 0;
        if (start <= end) {
            int middle = (start + end) / 2;
            int comparison;
            try {
                comparison = key.compareTo(a[middle]);
            } catch (ArrayIndexOutOfBoundsException ignore) {
                return -1;
            }
            if (comparison == 0)
                result = middle;
            else if (comparison < 0)
                result = binarySearch(a, start, middle - 1, key);
            else if (comparison > 0)
                result = binarySearch(a, middle + 1, end, key);
        } else {
            result = -1;
        }
        return result;
    }
}
