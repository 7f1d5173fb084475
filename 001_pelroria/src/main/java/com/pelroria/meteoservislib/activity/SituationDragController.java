/*
 * Drag controller for the sortable configuration list. Only rows after the adapter's header can be
 * dragged, and only from the left third of the row. The floating row is built by the adapter's own
 * getView, grows taller as it is pulled to the right, and is held back so it cannot cross the
 * header. Removal is turned off.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.slv.SortableListView;

final class SituationDragController extends com.pelroria.slv.DragController {
    private SortableListView listView;
    private ConfigData data;
    private int headerPosition;
    /**
     * The position being dragged, recorded when the float view is made; it decides the side of the
     * header the float stays on.
     */
    private int currentPosition;
    /**
     * -1 until the first drag step measures the float's original height.
     */
    private int itemHeight = -1;
    private ConfigDataAdapter adapter;

    public SituationDragController(final ConfigData data, final SortableListView sortableListView,
            final ConfigDataAdapter adapter) {
        super(sortableListView, com.pelroria.meteoservislite.R.id.wDragBar, 0, 0);
        this.data = data;
        setRemoveEnabled(false);
        this.listView = sortableListView;
        this.adapter = adapter;
        this.headerPosition = adapter.getHeaderPosition();
    }

    /**
     * With a list 900 wide, a touch at x 250 on a row after the header starts a drag; x 350, or
     * any row up to and including the header, returns -1.
     */
    @Override public final int startDragPosition(android.view.MotionEvent ev) {
        // tahnout lze jen polozky za hlavickou a jen za levou tretinu radku
        int position = super.dragHandleHitPosition(ev);
        if (position > headerPosition) {
            if ((int)ev.getX() < listView.getWidth() / 3) {
                return position;
            }
        }
        return -1;
    }

    @Override public final android.view.View createFloatView(int position) {
        currentPosition = position;
        // A null convertView makes the adapter build a new row, so no visible row is reused as the
        // float.
        android.view.View listviewItem = this.adapter.getView(position, null, this.listView);
        listviewItem.setBackgroundDrawable(data.getResources().getDrawable(
                com.pelroria.meteoservislite.R.drawable.bg_handle));
        // Sets the drawable to its top level of 10000.
        listviewItem.getBackground().setLevel(10000);
        return listviewItem;
    }

    @Override public final void destroyFloatView(android.view.View itemView) {
    }

    @Override public final void dragFloatView(android.view.View o, android.graphics.Point point,
                                  android.graphics.Point point2)  {
        int first = this.listView.getFirstVisiblePosition();
        int divHeight = this.listView.getDividerHeight();
        // The height is taken once, so later growth does not feed back into the base height.
        if (itemHeight == -1) {
            itemHeight = o.getHeight();
        }
        // The header's child index is relative to the first visible row; the child is null when
        // the header is scrolled out of view, and then no clamping is done.
        android.view.View v = listView.getChildAt(headerPosition - first);
        // With a width of 1000, x 700 gives scale (700-500)/200 = 1.0 and keeps the height, while
        // x 900 gives 2.0 and doubles it; the height never goes below the original.
        if (point2.x > listView.getWidth() / 2) {
            float scale = (float)(point2.x - listView.getWidth() / 2) /
                    (float)(listView.getWidth() / 5);
            android.view.ViewGroup.LayoutParams lp = o.getLayoutParams();
            lp.height = Math.max(itemHeight, (int)(scale * itemHeight));
            android.util.Log.d("mobeta", "setting height " + lp.height);
            o.setLayoutParams(lp);
        }
        // plovouci polozka nesmi prejet pres hlavicku
        if (v!=null) {
            // A row from after the header is held at or below the header's bottom plus the
            // divider.
            if (currentPosition > headerPosition) {
                int limit = v.getBottom() + divHeight;
                if (point.y < limit)
                    point.y = limit;
            } else {
                // Otherwise the float is held so that its bottom stays above the header's top
                // minus the divider.
                int limit = v.getTop() - divHeight - o.getHeight();
                if (point.y > limit)
                    point.y = limit;
            }
        }
    }
}
