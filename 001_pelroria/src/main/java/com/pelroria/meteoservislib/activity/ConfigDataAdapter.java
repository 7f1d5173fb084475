/*
 * List adapter for the page configuration screen. It shows each item of ConfigData as a row with a
 * title, an availability label, three checkboxes and a drag bar, plus one section header row at
 * headerPosition that has no data item. toDataPosition maps list positions to data indices. Rows
 * before the header get view type 1 and hide the in-app box, the widget box and the drag bar; rows
 * after it get type 2. As the sortable list's drop listener, drop moves an item within the data
 * list and redraws.
 */
package com.pelroria.meteoservislib.activity;

final class ConfigDataAdapter extends android.widget.BaseAdapter implements com.pelroria.slv.DropListener
{
    /**
     * Its items list is read for every row and reordered in place by drop.
     */
    private ConfigData data;
    private   android.view.LayoutInflater inflater;
    /**
     * List position of the header row; valid list positions run from 0 to items.size().
     */
    private int headerPosition;

    public ConfigDataAdapter(ConfigData data, android.content.Context context,
                             int headerPosition) {
        this.data = data;
        this.inflater = (android.view.LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.headerPosition = headerPosition;
    }

    /**
     * With the header at 3, positions 0 to 2 map to themselves and 4 maps to 3. The header
     * position itself also returns 3, so callers must check for the header first.
     */
    private int toDataPosition(int position) {
        // pozice za hlavickou jsou v datech posunute o jednu
        int dataPosition = position;
        if (position > headerPosition)
            dataPosition -= 1;
        return dataPosition;
    }

    @Override public int getCount() {
        // The count is one more than the number of items because the header row has no data item.
        return data.items.size() + 1; // +1 = hlavicka
    }

    @Override public Object getItem(int position) {
        // The header has no data item, so getItem returns null for it.
        if (position == headerPosition)
            return null;
        else
            return data.items.get(toDataPosition(position));
    }

    @Override public  long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the header, 1 a row before it and 2 a row after it; getViewTypeCount must stay 3
     * to match.
     */
    @Override public int getItemViewType(int position) {
        if (position == headerPosition)
            return 0;
        else
        if (position < headerPosition)
            return 1;
        else
            return 2;
    }

    @Override public  android.view.View getView(int position, android.view.View rowView,
                                                android.view.ViewGroup parent) {
        int rowType = getItemViewType(position);
        int dataPosition = toDataPosition(position);
        // A recycled data row already has its holder and listeners, so only the item tags are
        // replaced; values and visibility are set further down.
        if (rowView != null && rowView.getTag() != null) {
            // recyklovany radek, staci aktualizovat tagy
            ((ViewHolder)rowView.getTag()).autoUpdate.setTag(data.items.get(dataPosition).getInfo());
            ((ViewHolder)rowView.getTag()).showInApp.setTag(data.items.get(dataPosition).getInfo());
            ((ViewHolder)rowView.getTag()).showInWidget.setTag(data.items.get(dataPosition).getInfo());
            ((ViewHolder)rowView.getTag()).dragBar.setTag(data.items.get(dataPosition).getInfo());
        } else {
            // A new data row is inflated, and its holder and check listeners are created once for
            // the life of that view.
            if (rowType!=0) {
                rowView = inflater.inflate(com.pelroria.meteoservislite.R.layout.layout_config_data_row, parent, false);
                ViewHolder viewHolder = new ViewHolder(this);
                viewHolder.title = (android.widget.TextView) rowView.findViewById(com.pelroria.meteoservislite.R.id.tvText);
                viewHolder.unavailable = (android.widget.TextView) rowView.findViewById(com.pelroria.meteoservislite.R.id.tvUnavailable);
                viewHolder.autoUpdate = (android.widget.CheckBox) rowView.findViewById(com.pelroria.meteoservislite.R.id.cbAutoUpdate);
                viewHolder.showInApp = (android.widget.CheckBox) rowView.findViewById(com.pelroria.meteoservislite.R.id.cbShowInApp);
                viewHolder.showInWidget = (android.widget.CheckBox) rowView.findViewById(com.pelroria.meteoservislite.R.id.cbShowInWidget);
                viewHolder.dragBar = rowView.findViewById(com.pelroria.meteoservislite.R.id.wDragBar);
                viewHolder.autoUpdate.setOnCheckedChangeListener(new AutoUpdateCheckListener(this, viewHolder));
                viewHolder.showInApp.setOnCheckedChangeListener(new ShowInAppCheckListener(this, viewHolder));
                viewHolder.showInWidget.setOnCheckedChangeListener(new ShowInWidgetCheckListener(this,
                        viewHolder));
                // The holder is stored as the row tag so that recycling can find it, and so that
                // the header, which has no tag, can be told apart below.
                rowView.setTag(viewHolder);
                // Each checkbox and the drag bar carry the item's descriptor; the check listeners
                // write to whatever descriptor is in the tag.
                viewHolder.autoUpdate.setTag(data.items.get(dataPosition).getInfo());
                viewHolder.showInApp.setTag(data.items.get(dataPosition).getInfo());
                viewHolder.showInWidget.setTag(data.items.get(dataPosition).getInfo());
                viewHolder.dragBar.setTag(data.items.get(dataPosition).getInfo());
            }
            else {
                // oddelovac sekci
                rowView = inflater.inflate(com.pelroria.meteoservislite.R.layout.section_div, parent, false);
            }
        }
        // nastavi hodnotu, vcetne viditelnosti
        ViewHolder holder = (ViewHolder)rowView.getTag();
        if (holder!=null) {
            // holder je null pro hlavicku
            boolean available = data.items.get(dataPosition).isVisible();
            // Rows before the header never show the in-app and widget boxes or the drag bar; the
            // drag bar is kept INVISIBLE so the row keeps its width.
            if (rowType == 1) {
                // radek pred hlavickou
                holder.showInApp.setVisibility(android.view.View.GONE);
                holder.showInWidget.setVisibility(android.view.View.GONE);
                holder.dragBar.setVisibility(android.view.View.INVISIBLE);
            }
            else {
                holder.dragBar.setVisibility(android.view.View.VISIBLE);
                // The boxes are made visible again here because a recycled row may have had them
                // hidden for an unavailable item.
                if (available) {
                    holder.showInApp.setVisibility(android.view.View.VISIBLE);
                    holder.showInWidget.setVisibility(android.view.View.VISIBLE);
                }
            }
            if (available) {
                holder.unavailable.setVisibility(android.view.View.INVISIBLE);
                holder.autoUpdate.setVisibility(android.view.View.VISIBLE);
            } else {
                // An unavailable item shows the label and hides all checkboxes, whatever the row
                // type.
                holder.unavailable.setVisibility(android.view.View.VISIBLE);
                holder.autoUpdate.setVisibility(android.view.View.GONE);
                holder.showInApp.setVisibility(android.view.View.GONE);
                holder.showInWidget.setVisibility(android.view.View.INVISIBLE);
            }
            holder.title.setText(data.items.get(dataPosition).getInfo().getTitle());
            // The tags were set to this item above, so if setChecked fires a listener, that
            // listener writes this item's own value back to it, not a previous item's.
            holder.autoUpdate.setChecked(data.items.get(dataPosition).getInfo().isEnabled());
            holder.showInApp.setChecked(data.items.get(dataPosition).getInfo().isVisible());
            holder.showInWidget.setChecked(data.items.get(dataPosition).getInfo().isShowInWidget());
            // nedostupna polozka ma prvky zakazane
            holder.title.setEnabled(available);
            holder.unavailable.setEnabled(available);
            holder.autoUpdate.setEnabled(available);
            holder.showInApp.setEnabled(available);
            holder.showInWidget.setEnabled(available);
        }
        return rowView;
    }

    @Override public  int getViewTypeCount() {
        return 3;
    }

    /**
     * Only the header is disabled, which is why areAllItemsEnabled below reports false.
     */
    @Override public  boolean isEnabled(int position) {
        return position != headerPosition;
    }

    @Override public  boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Both indices are list positions. With the header at 2, a move from 4 to 1 removes data index
     * 3 and inserts it at data index 1. The insertion index applies to the list after the removal.
     */
    @Override public  void drop(int fromIndex, int toIndex) {
        if (fromIndex == toIndex)
            return;
        com.pelroria.meteoservislib.model.Situation item =
                data.items.remove(toDataPosition(fromIndex));
        data.items.add(toDataPosition(toIndex), item);
        // Redraws the rows so the list matches the new data order.
        notifyDataSetChanged();
    }

    /**
     * SituationDragController reads this to limit dragging to rows after the header.
     */
    public final int getHeaderPosition() {
        return headerPosition;
    }
}
