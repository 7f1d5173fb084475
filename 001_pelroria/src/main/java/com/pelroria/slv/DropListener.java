package com.pelroria.slv;

/**
 * Told when a dragged row of a {@link SortableListView} is released.
 */
public interface DropListener {
    /**
     * The row at list position from was dropped on the row at list position to.
     */
    void drop(int from, int to);
}
