package com.pelroria.scrollpicker;

/**
 * Слушатель прокрутчика {@link ScrollPickerView}: сдвигает список, доводит его до целого элемента
 * и оповещает idle listener-ы в конце прокрутки.
 */
final class ScrollingHandler implements ScrollingListener
{
	private final ScrollPickerView view;

	ScrollingHandler(ScrollPickerView view)
	{
		this.view = view;
	}

	@Override
	public void onStarted()
	{
		// Пока идёт прокрутка, нажатия не выбирают элементы.
		this.view.scrolling = true;
		this.view.notifyPendingIdle();
	}

	@Override
	public void onScroll(int distance)
	{
		ScrollPickerView.doScroll(this.view, distance, true);
	}

	/**
	 * An offset of 0 or 1 px is not scrolled; onFinished then zeroes it without moving.
	 */
	@Override
	public void onJustify()
	{
		// Остаток сдвига докручивается до выбранного элемента.
		if (Math.abs(this.view.offset) > PickerScroller.MIN_DELTA_FOR_SCROLLING)
			this.view.scroller.scroll(this.view.offset, 0);
	}

	@Override
	public void onFinished()
	{
		// Idle listeners hear only of runs that onStarted opened.
		if (this.view.scrolling)
		{
			this.view.notifyIdleListeners();
			this.view.scrolling = false;
		}
		this.view.offset = 0;
		this.view.invalidate();
	}
}
