// Stand-in for the maker's utility library: path and URL helpers.
package org.gardavan.util.io;

public final class PathUtils {
    private PathUtils() {
    }

    // Ends the URL or path with exactly one '/', e.g. "http://h:8088//" gives "http://h:8088/".
    public static String translatePath2CanonicalPath(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(0, end) + '/';
    }
}
