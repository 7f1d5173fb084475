package com.pelroria.scrollpicker;

/**
 * Слушатель {@link PickerScroller}.
 */
interface ScrollingListener
{
	/**
	 * Прокрутка началась.
	 */
	void onStarted();

	/**
	 * Список сдвинут.
	 * @param distance сдвиг в пикселях; положительный сдвигает содержимое вниз (вправо), к началу списка.
	 */
	void onScroll(int distance);

	/**
	 * Палец отпущен и движение по инерции закончилось: нужно довести список до целого элемента.
	 */
	void onJustify();

	/**
	 * Прокрутка закончилась.
	 */
	void onFinished();
}
