package com.pelroria.scrollpicker;

/**
 * Диапазон индексов элементов: count элементов начиная с first.
 */
final class ItemsRange
{
	/** Первый индекс. */
	private final int first;
	/** Количество элементов. */
	private final int count;

	/**
	 * Пустой диапазон: не содержит ни одного индекса.
	 */
	ItemsRange()
	{
		this(0, 0);
	}

	ItemsRange(int first, int count)
	{
		this.first = first;
		this.count = count;
	}

	int getFirst()
	{
		return this.first;
	}

	/**
	 * Возвращает последний индекс диапазона.
	 */
	int getLast()
	{
		// With count 0 the last index is first - 1, so contains() is false for every index.
		return this.first + this.count - 1;
	}

	int getCount()
	{
		return this.count;
	}

	/**
	 * Проверяет, входит ли индекс в диапазон.
	 * @param index проверяемый индекс.
	 */
	boolean contains(int index)
	{
		return (index >= this.first) && (index <= getLast());
	}
}
