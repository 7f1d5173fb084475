package com.pelroria.scrollpicker;

/**
 * Слушатель простоя {@link ScrollPickerView}.
 */
public interface IdleListener
{
	/**
	 * Прокрутка закончилась, список остановился на выбранном элементе.
	 */
	void onIdle();
}
