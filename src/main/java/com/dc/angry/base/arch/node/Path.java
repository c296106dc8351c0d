/*
 * Array-backed IPath whose cursor starts at 0 and moves forward with next(); TreeNode consumes it
 * one segment at a time. The string constructor splits on slashes and backslashes and drops blank
 * segments. For example, "/a//b\ /c" yields the segments a, b, c. The other operations build new
 * Path objects rather than changing this one's segments.
 */
package com.dc.angry.base.arch.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Path implements IPath {
    private String path[];

    /**
     * Stores the given array as is, so myClone and this constructor share the array while each
     * object has its own cursor starting at 0.
     */
    public Path(String[] path) {
        this.path = path;
    }

    public Path(String path) {
        String split[] = path.split("(\\/\\/|\\/|\\\\|\\\\\\\\)");
        List<String> realPath = new ArrayList<>();

        for (String item : split)
            if (!item.trim().isEmpty())
                realPath.add(item);

        this.path = realPath.toArray(new String[0]);
    }

    public Path(List<String> path) {
        this.path = path.toArray(new String[0]);
    }

    private int cursor;

    @Override
    public String next() {
        // Past the end this throws ArrayIndexOutOfBoundsException, so callers check hasNext()
        // first.
        return path[cursor++];
    }

    @Override
    public boolean hasNext() {
        return cursor < path.length;
    }

    @Override
    public void reset() {
        cursor = 0;
    }

    @Override
    public String[] toArray() {
        return path.length == 0 ?
                new String[0] :
                Arrays.copyOf(path, path.length);
    }

    @Override
    public IPath leftOfCursor() {
        // Returns the segments already consumed; for a/b/c after one next() it gives [a].
        String leftPath[] = Arrays.copyOf(path, cursor);
        return new Path(leftPath);
    }

    @Override
    public IPath concat(String rightPathItem) {
        // The result is a new path with its cursor at 0; this path is unchanged.
        List<String> nPath = new ArrayList<>(Arrays.asList(path));
        nPath.add(rightPathItem);
        return new Path(nPath);
    }

    @Override
    public IPath myClone() {
        return new Path(path);
    }

    @Override
    public boolean lte(IPath key) {
        // True when this path is a prefix of key, regardless of cursors. For example, a/b against
        // a/b/c gives true, against a/c gives false, and an empty path gives true for any key.
        String keyStr[] = this.toArray();
        String pathStr[] = key.toArray();

        if (keyStr.length > pathStr.length)
            return false;

        for (int i = 0; i < keyStr.length; i++)
            if (!keyStr[i].equals(pathStr[i]))
                return false;

        return true;
    }

    @Override
    public String toString() {
        if (path.length == 0)
            return "";

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < path.length - 1; i++)
            builder.append(path[i])
                    .append("/");

        builder.append(path[path.length - 1]);

        return builder.toString();
    }
}
