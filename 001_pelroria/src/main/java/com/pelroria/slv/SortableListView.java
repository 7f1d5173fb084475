package com.pelroria.slv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. Its {@link DragController} (set as the drag
 * listener and as the list's touch listener) starts a drag on a touch of a row's handle; the list
 * then draws the controller's float view under the finger and on release tells the
 * {@link DropListener} which row went where.
 */
public class SortableListView extends ListView {
    private DropListener dropListener;
    private DragController dragListener;
    /** The list position of the dragged row, -1 while no drag runs. */
    private int dragPosition = -1;
    private View floatView;
    /** Top left corner of the float view, in list coordinates. */
    private final Point floatPoint = new Point();
    /** The finger, in list coordinates. */
    private final Point touchPoint = new Point();
    /** How far below the float view's top the finger holds it. */
    private int touchOffsetY;
    /** Left edge and width of the dragged row. */
    private int floatLeft;
    private int floatWidth;

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragListener(DragController controller) {
        this.dragListener = controller;
    }

    final boolean isDragging() {
        return dragPosition >= 0;
    }

    /**
     * Picks up the row at position, touched at x, y: the drag listener makes the float view.
     */
    final void startDrag(int position, int x, int y) {
        // The row is read before any drag state is set; position must be a visible row.
        View row = getChildAt(position - getFirstVisiblePosition());
        floatView = dragListener.createFloatView(position);
        dragPosition = position;
        floatLeft = row.getLeft();
        floatWidth = row.getWidth();
        // Keeps the finger at the same height on the float view as on the row: a touch 12 px below
        // the row's top holds the float 12 px below its top.
        touchOffsetY = y - row.getTop();
        // Measured before the listener first sees it, so it can read its size.
        measureFloatView();
        // Places the float view at once, before the first move.
        dragTo(x, y);
    }

    /**
     * Moves the float view with the finger; the drag listener may shift it or change its size.
     */
    final void dragTo(int x, int y) {
        touchPoint.set(x, y);
        // The float view stays over the row's left edge; it follows the finger up and down only.
        floatPoint.set(floatLeft, y - touchOffsetY);
        dragListener.dragFloatView(floatView, floatPoint, touchPoint);
        measureFloatView();
        invalidate();
    }

    /**
     * Ends the drag; with drop the row goes to the row where the finger holds the float view.
     */
    final void stopDrag(boolean drop) {
        final int from = dragPosition;
        // This is the finger's y, unless the drag listener moved the float view; the target
        // follows the float.
        final int to = positionAt(floatPoint.y + touchOffsetY);
        final View view = floatView;
        // The drag state is cleared before the listener calls, so isDragging is false in
        // destroyFloatView and in drop.
        dragPosition = -1;
        floatView = null;
        dragListener.destroyFloatView(view);
        invalidate();
        if (drop && (dropListener != null)) {
            dropListener.drop(from, to);
        }
    }

    /**
     * The position of the row at y; y on a divider counts for the row above it, y above or below
     * the rows for the first or last row shown.
     */
    private int positionAt(int y) {
        // The loop stops before the last child, so a y below every row lands on the last one. With
        // no rows shown, the result is getFirstVisiblePosition() - 1.
        final int last = getChildCount() - 1;
        for (int i = 0; i < last; i++) {
            if (y < getChildAt(i).getBottom() + getDividerHeight()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + last;
    }

    /**
     * Lays the float view out at the row's width and at the height its layout params ask, or its
     * own.
     */
    private void measureFloatView() {
        // The float view must carry layout params. MATCH_PARENT and WRAP_CONTENT are negative, so
        // both measure at the view's own height.
        final int height = floatView.getLayoutParams().height;
        final int heightSpec = (height > 0) ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatView.measure(MeasureSpec.makeMeasureSpec(floatWidth, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at 0, 0; dispatchDraw moves the canvas to floatPoint instead.
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The float view is drawn over the rows.
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
