package com.pelroria.scrollpicker;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Кэш View элементов, убранных из контейнера {@link ScrollPickerView}, для повторного использования
 * адаптером. View элементов списка и пустые View (за концами списка) хранятся отдельно.
 */
final class ItemRecycler
{
	private final ScrollPickerView view;
	/** Кэш View элементов списка. */
	private final List<View> items = new LinkedList<View>();
	/** Кэш пустых View. */
	private final List<View> emptyItems = new LinkedList<View>();

	ItemRecycler(ScrollPickerView view)
	{
		this.view = view;
	}

	/**
	 * Убирает из контейнера View элементов вне диапазона и кладёт их в кэш.
	 * @param layout контейнер, дети которого идут по возрастанию индекса.
	 * @param firstItem индекс первого ребёнка контейнера.
	 * @param range диапазон, элементы которого остаются в контейнере.
	 * @return индекс первого ребёнка контейнера после уборки.
	 */
	int recycleItems(LinearLayout layout, int firstItem, ItemsRange range)
	{
		int index = firstItem;
		int i = 0;
		// Removing a child shifts the later ones down, so i advances only when a child stays,
		// while index follows every child.
		while (i < layout.getChildCount())
		{
			if (range.contains(index))
				i++;
			else
			{
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				// Убран первый ребёнок: контейнер теперь начинается со следующего индекса.
				if (i == 0)
					firstItem++;
			}
			index++;
		}
		// Example: firstItem 5, children 5 to 9, range 7 to 8. Children 5 and 6 go from the front
		// and 9 from the end; the result is 7.
		return firstItem;
	}

	/**
	 * Возвращает View элемента из кэша или null, если кэш пуст.
	 */
	View getItem()
	{
		// remove(0) on a LinkedList takes the oldest cached view in constant time.
		return items.isEmpty() ? null : items.remove(0);
	}

	/**
	 * Возвращает пустую View из кэша или null, если кэш пуст.
	 */
	View getEmptyItem()
	{
		return emptyItems.isEmpty() ? null : emptyItems.remove(0);
	}

	/**
	 * Очищает оба кэша.
	 */
	void clearAll()
	{
		items.clear();
		emptyItems.clear();
	}

	/**
	 * Кладёт View в кэш по её индексу: индексы вне списка занимали пустые View.
	 */
	private void recycleView(View itemView, int index)
	{
		// Uses the adapter's current count: after the data shrinks, a former item view goes to the
		// empty cache.
		if ((index >= 0) && (index < this.view.getAdapter().getCount()))
			items.add(itemView);
		else
			emptyItems.add(itemView);
	}
}
