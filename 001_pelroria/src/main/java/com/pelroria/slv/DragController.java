package com.pelroria.slv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Drives the drags of a {@link SortableListView}: set it as the list's drag listener and as its
 * touch listener. A touch down on a row's drag handle picks the row up, the moves drag it, the
 * release drops it. Subclasses choose which rows may be dragged and make and move the float view.
 */
public abstract class DragController implements View.OnTouchListener {
    private SortableListView listView;
    /** Id of the drag handle view inside a row. */
    private int handleId;

    /**
     * initMode and removeMode name the gestures that start a drag and remove a row; this list
     * knows only mode 0 of each: the drag starts on touch down, a row is removed by no gesture.
     */
    public DragController(SortableListView listView, int handleId, int initMode, int removeMode) {
        this.listView = listView;
        this.handleId = handleId;
    }

    /**
     * No row is removed: the float view moves up and down only, whatever enabled says.
     */
    public void setRemoveEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        // True is returned only for the events of a drag, so the list does not scroll under it.
        // Every other event goes on to the list.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final int position = startDragPosition(ev);
                if (position >= 0) {
                    listView.startDrag(position, x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    // The last move is applied before the drop, so the target row is read at the
                    // release point.
                    listView.dragTo(x, y);
                    listView.stopDrag(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    // A cancelled gesture ends the drag without telling the drop listener.
                    listView.stopDrag(false);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The list position of the row a touch down picks up, or -1 when it picks none.
     */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /**
     * The list position of the row whose shown drag handle is under the touch, or -1.
     */
    public int dragHandleHitPosition(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return -1;
        }
        // pointToPosition gives a list position; the child index is that minus the first visible
        // position.
        final View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        final View handle = row.findViewById(handleId);
        // Rows without a handle, or with a hidden one, cannot be dragged.
        if ((handle == null) || (handle.getVisibility() != View.VISIBLE)) {
            return -1;
        }
        // The handle's bounds are mapped into the row's coordinates, then moved by the row's
        // offset into list coordinates, where x and y lie. The row must be a ViewGroup.
        final Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        ((ViewGroup) row).offsetDescendantRectToMyCoords(handle, rect);
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y) ? position : -1;
    }

    /**
     * The view dragged in place of the row at position.
     */
    public abstract View createFloatView(int position);

    /**
     * Called when the drag ends.
     */
    public abstract void destroyFloatView(View floatView);

    /**
     * Called on every move with the float view's top left corner and the finger, both in list
     * coordinates; the position may be changed.
     */
    public abstract void dragFloatView(View floatView, Point position, Point touch);
}
