package com.pelroria.scrollpicker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Адаптер данных {@link com.pelroria.scrollpicker.ScrollPickerView}.
 */
public interface ScrollAdapter
{
	/**
	 * Возвращает количество элементов списка.
	 */
	int getCount();

	/**
	 * Возвращает View элемента.
	 * @param index индекс элемента, от 0 до getCount() - 1.
	 * @param convertView View из кэша для повторного использования или null.
	 * @param parent контейнер элементов.
	 */
	View getItemView(int index, View convertView, ViewGroup parent);

	/**
	 * Возвращает пустую View, которая занимает места за концами списка.
	 * @param convertView пустая View из кэша для повторного использования или null.
	 * @param parent контейнер элементов.
	 */
	View getEmptyView(View convertView, ViewGroup parent);

	/**
	 * Добавляет наблюдателя за данными.
	 */
	void registerObserver(DataSetObserver observer);

	/**
	 * Убирает наблюдателя за данными.
	 */
	void unregisterObserver(DataSetObserver observer);

	/**
	 * Задаёт активность View элементов, которые адаптер будет выдавать.
	 */
	void setEnabled(boolean enabled);
}
