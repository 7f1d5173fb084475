package com.pelroria.scrollpicker;

/**
 * Атрибуты разметки, которые читает {@link ScrollPickerView}.
 */
final class PickerStyleable
{
	/** Атрибуты: только android:orientation. */
	static final int[] ATTRS = new int[] { android.R.attr.orientation };
	/** Индекс android:orientation в ATTRS. */
	static final int ORIENTATION = 0;

	/**
	 * No instances: the class only holds constants.
	 */
	private PickerStyleable()
	{
	}
}
