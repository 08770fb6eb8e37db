/*
 * An immutable record of a path, a size in bytes, a selection state and an optional child list.
 * The three-argument constructor leaves children null, which marks a single item, while a group is
 * given its members.
 */
package com.bradetro.battery.entity.model.optimize;

import java.util.List;

/**
 * One piece of junk, or a group of them. selected: 0 not selected, 2 selected.
 */
public class JunkInfo {
    private final String path;
    private final long size;
    private final int selected;
    /**
     * Kept as passed, not copied, so later changes to that list show through getChildren.
     */
    private final List<JunkInfo> children;

    public JunkInfo(String path, long size, int selected) {
        this(path, size, selected, null);
    }

    public JunkInfo(String path, long size, int selected, List<JunkInfo> children) {
        this.path = path;
        this.size = size;
        this.selected = selected;
        this.children = children;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getSelected() {
        return selected;
    }

    public List<JunkInfo> getChildren() {
        return children;
    }
}
