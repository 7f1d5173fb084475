package com.pelroria.scrollpicker;

import android.database.DataSetObserver;

/**
 * Наблюдатель за данными адаптера: перерисовывает список при их изменении.
 */
final class PickerDataObserver extends DataSetObserver
{
	/**
	 * While the adapter keeps this observer registered, it keeps the view reachable.
	 */
	private final ScrollPickerView view;

	PickerDataObserver(ScrollPickerView view)
	{
		this.view = view;
	}

	/**
	 * Данные изменились: элементы строятся заново, сдвиг сохраняется.
	 */
	@Override
	public void onChanged()
	{
		this.view.refresh(false);
	}

	/**
	 * Данные стали недействительными: список сбрасывается полностью.
	 */
	@Override
	public void onInvalidated()
	{
		this.view.refresh(true);
	}
}
