package com.pelroria.scrollpicker;

/**
 * Слушатель смены выбранного элемента {@link ScrollPickerView}.
 */
public interface SelectionListener
{
	/**
	 * Выбранный элемент сменился.
	 * @param oldIndex прежний индекс.
	 * @param newIndex новый индекс.
	 * @param notify true, если смену сделал пользователь прокруткой.
	 */
	void onSelectionChanged(int oldIndex, int newIndex, boolean notify);
}
