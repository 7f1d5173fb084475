package com.pelroria.scrollpicker.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Адаптер списка строк: каждый элемент - TextView с текстом по центру.
 */
public class StringPickerAdapter implements ScrollAdapter
{
	private final Context context;
	/** Строки списка. */
	private final String[] items;
	/** Наблюдатели за данными. */
	private final DataSetObservable observers = new DataSetObservable();
	/** Размер текста в sp, 0 - размер TextView по умолчанию. */
	private int textSize;
	/** Высота элемента в пикселях, 0 - по содержимому. */
	private int itemHeight;
	/** Активны ли элементы. */
	private boolean enabled = true;

	public StringPickerAdapter(Context context, String[] items)
	{
		this.context = context;
		this.items = items;
	}

	/**
	 * Задаёт размер текста элементов.
	 * @param size размер в sp.
	 */
	public void setTextSize(int size)
	{
		this.textSize = size;
		// Готовые View строятся заново.
		this.observers.notifyInvalidated();
	}

	/**
	 * Задаёт высоту элементов.
	 * @param height высота в пикселях.
	 */
	public void setItemHeight(int height)
	{
		this.itemHeight = height;
		this.observers.notifyInvalidated();
	}

	@Override
	public int getCount()
	{
		return this.items.length;
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent)
	{
		// A reused view keeps the text size and height it was created with. The setters invalidate
		// the observers so that the list drops such views and asks for new ones.
		TextView view = (convertView != null) ? (TextView) convertView : createTextView();
		view.setText(this.items[index]);
		return view;
	}

	@Override
	public View getEmptyView(View convertView, ViewGroup parent)
	{
		// Пустой TextView того же вида: его высота равна высоте элемента.
		return (convertView != null) ? convertView : createTextView();
	}

	@Override
	public void registerObserver(DataSetObserver observer)
	{
		this.observers.registerObserver(observer);
	}

	@Override
	public void unregisterObserver(DataSetObserver observer)
	{
		this.observers.unregisterObserver(observer);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// No observer is told here, so only views created after this call take the new state.
		this.enabled = enabled;
	}

	/**
	 * Создаёт TextView элемента с текущими настройками.
	 */
	private TextView createTextView()
	{
		TextView view = new TextView(this.context);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		// Zero or less leaves the TextView's own text size; the height below follows the same
		// rule.
		if (this.textSize > 0)
			view.setTextSize(this.textSize);
		if (this.itemHeight > 0)
			view.setHeight(this.itemHeight);
		view.setEnabled(this.enabled);
		return view;
	}
}
