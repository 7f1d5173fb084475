package com.pelroria.scrollpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelroria.meteoservislite.R;
import com.pelroria.scrollpicker.adapter.ScrollAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Picker that draws a LinearLayout of adapter item views, shifted by offset so that the
 * selectedIndex item sits at the centre. Orientation 1 is vertical; any other value is horizontal.
 */
public class ScrollPickerView extends View
{
	/**
	 * Runs from opaque black to transparent. The same colours serve all four edge shadows.
	 */
	private static final int[] gradientColors = new int[] { 0xff000000, 0xaa000000, 0x55000000, 0x00000000 };
	
	/** Прокрутчик списка. */
	PickerScroller scroller;
	/** Вертикальная или горизонтальная ориентация. */
	int orientation;
	/** Текущий выбранный элемент. */
	int selectedIndex = 0;
	/** Контейнер с видимыми View-объектами. */
	private LinearLayout container;
	/** Адаптер с данными списка. */
	ScrollAdapter adapter;
	/** Переменная индекса верхнего элемента. */
	private int firstChildIndex;
	/** Верхняя тень. */
	private GradientDrawable topShadow;
	/** Нижняя тень. */
	private GradientDrawable bottomShadow;
	/** Левая тень. */
	private GradientDrawable leftShadow;
	/** Правая тень. */
	private GradientDrawable rightShadow;
	/** Центральное изображение. */
	private Drawable centerDrawable;
	/** Количество видимых элементов. */
	private int visibleCount = 5;
	/** Кэшированное значение высоты элемента. */
	private int itemHeight = 0;
	/** Кэшированное значение длины элемента. */
	private int itemWidth = 0;
	private boolean layoutPending = false;
	/** Свдиг контейнера по оси скроллинга. */
	int offset;
	/** Если установлен, нажатия не выбирают элементы. */
	boolean scrolling;
	/** Рекуклер элементов списка.*/
	private ItemRecycler viewRecycler = new ItemRecycler(this);
	/** Список listener-ов смены выбранного элемента.*/
	private List selectionListeners = new LinkedList();
	/** Список listener-ов простоя списка.*/
	private List idleListeners = new LinkedList();
	/** Список listener-ов нажатия на элементы списка.*/
	private List pendingListeners = new LinkedList();
	/** Слушатель прокрутчика.*/
	private ScrollingListener scrollingListener = new ScrollingHandler(this);
	/** Наблюдатель за данными списка.*/
	private DataSetObserver dataObserver = new PickerDataObserver(this);
	
	public ScrollPickerView(Context context)
	{
		super(context);
		// Without attributes the picker is vertical. Orientation 1 makes the container VERTICAL.
		setOrientation(1);
	}
	
	public ScrollPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int i = 1;
		if (attrs != null)
		{
			// Orientation comes from the attribute, defaulting to 1. The TypedArray is recycled
			// once it has been read.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, PickerStyleable.ATTRS, 0, 0);
			i = ta.getInt(PickerStyleable.ORIENTATION, 1);
			ta.recycle();
		}
		setOrientation(i);
	}
	
	public ScrollPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		int i = 1;
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, PickerStyleable.ATTRS, 0, 0);
			i = ta.getInt(PickerStyleable.ORIENTATION, 1);
			ta.recycle();
		}
		setOrientation(i);
	}

	/**
	 * Возвращает адаптер списка.
	 */
	public final ScrollAdapter getAdapter()
	{
		return this.adapter;
	}

	/**
	 * Устанавливает количество видимых элементов списка.
	 * @param count количество видимых элементов списка.
	 */
	public final void setVisibleCount(int count)
	{
		this.visibleCount = count;
	}
	/**
	 * Устанавливает текущий индекс с анимации списка.
	 * @param index новый индекс списка.
	 * @param animated используется ли анимация.
	 */
	public final void setCurrentIndexAnimated(int index, boolean animated)
	{
		setCurrentIndex(index, animated, false);
	}

	/**
	 * Устанавливает адаптер списка.
	 * @param adapter адаптер для списка.
	 */
	public final void setAdapter(ScrollAdapter adapter)
	{
		// The observer is unregistered from the old adapter before the swap, so the old adapter
		// stops reporting here. refresh(true) then drops all item views and the offset.
		if (this.adapter != null)
			this.adapter.unregisterObserver(this.dataObserver);
		this.adapter = adapter;
		if (this.adapter != null)
			this.adapter.registerObserver(this.dataObserver);
		this.refresh(true);
	}

	/**
	 * Добавляет listener {@link SelectionListener}.
	 * @param listener listener {@link SelectionListener}.
	 */
	public final void addSelectionListener(SelectionListener listener)
	{
		this.selectionListeners.add(listener);
	}

	/**
	 * Добавляет listener {@link IdleListener}.
	 * @param listener listener {@link IdleListener}.
	 */
	public final void addIdleListener(IdleListener listener)
	{
		this.idleListeners.add(listener);
	}
	
	/**
	 * Перезагружает контент. 
	 * @param force если да, то сбрасывает layout списка.
	 */
	public final void refresh(boolean force)
	{
		// A forced refresh clears the recycler and the container and resets offset. Otherwise the
		// views go to recycleItems with a default range, and offset is kept.
		if (force)
		{
			this.viewRecycler.clearAll();
			if (this.container != null)
				this.container.removeAllViews();
			this.offset = 0;
		} else if (this.container != null)
			this.viewRecycler.recycleItems(this.container, this.firstChildIndex, new ItemsRange());
		this.invalidate();
	}

	/**
	 * Перебирает idle listener-ы {@link IdleListener}, ничего у них не вызывая.
	 */
	protected final void notifyPendingIdle()
	{
		for (Object object : this.idleListeners)
		{
		}
	}
	/**
	 * Устанавливает текущий индекс списка без анимации.
	 * @param index новый индекс списка.
	 */
	public final void setCurrentIndexSilently(int index)
	{
		this.setCurrentIndex(index, false, false);		
	}
	/**
	 * Отправляет сигнал простоя всем idle listener {@link IdleListener}.
	 */
	protected final void notifyIdleListeners()
	{
		Iterator iterator = this.idleListeners.iterator();
		while (iterator.hasNext())
		{
		    IdleListener listener = (IdleListener)iterator.next();
		    listener.onIdle();
		}    
	}
	
	/**
	 * Возвращает текущий индекс.
	 */
	public final int getCurrentIndex()
	{
		return this.selectedIndex;
	}
	
	/**
	 * Задает текущий индекс скроллинга.
	 * @param index новый индекс списка.
	 * @param animate анимация при скроллинге.
	 * @param notify признак, передаваемый слушателям.
	 */
	final void setCurrentIndex(int index, boolean animate, boolean notify)
	{
		// Does nothing when the adapter is null or empty, the index is out of range, or the index
		// is already selected.
		if ((this.adapter != null) && (this.adapter.getCount() != 0))
		{
			int currentAdapterCount = this.adapter.getCount();
			if ((index < 0) || (index >= currentAdapterCount) || (index == this.selectedIndex))
				return;
    		if (animate)
    		{
    			// Pixel distance to the target, less the current shift. Example: going from 2 to 5
    			// with item height 40 and offset 10 scrolls 3*40-10 = 110.
    			int offset = index - this.selectedIndex;
    			if (this.orientation == LinearLayout.VERTICAL)
    				offset = offset * getItemHeight() - this.offset;
    			else
    				offset = offset * getItemWidth() - this.offset;
    			this.scroller.scroll(offset, 0);
    		} else {
    			// Without animation the offset is reset and each listener gets (old, new, notify).
    			// invalidate runs once, after the last listener.
    			this.offset = 0;
    			int old = this.selectedIndex;
    			this.selectedIndex = index;
    			int newIndex = this.selectedIndex;
    			Iterator iterator = this.selectionListeners.iterator();
    			while (true)
    			{
    				if (!iterator.hasNext())
    				{
    					this.invalidate();
    					break;
    				}
    				SelectionListener listener = (SelectionListener)iterator.next();
    				listener.onSelectionChanged(old, newIndex, notify);
    			}
    		}
		}
	}

	/**
	 * Сдвигает список на delta пикселей и выбирает элемент, ближайший к центру.
	 * @param view прокручиваемый список.
	 * @param delta сдвиг в пикселях.
	 * @param notify признак, передаваемый слушателям.
	 */
	static void doScroll(ScrollPickerView view, int delta, boolean notify)
	{
		// Adds delta, clamps at the ends, then moves the selection by whole items and keeps the
		// remainder in offset. Example: height 40, selected 5, offset becomes 70. Then steps=1 and
		// rest=30 > 20, so position=3 and steps=2, and the new offset is 70-80 = -10.
		if (view.orientation == LinearLayout.VERTICAL)
		{
			int count = view.adapter.getCount();
			view.offset += delta;
			// The first item cannot be pulled down and the last cannot be pushed up, so the offset
			// snaps to 0 there.
			if (view.selectedIndex == 0 && view.offset > 0)
				view.offset = 0;
			else if (view.selectedIndex == count - 1 && view.offset < 0)
				view.offset = 0;
			// getItemHeight() must be non-zero, since both / and % divide by it.
			int height = view.getItemHeight();
			int steps = view.offset / height;
			int position = view.selectedIndex - steps;
			int rest = view.offset % height;
			// A remainder of up to half an item does not change the selection. Only a larger one
			// moves it one more item.
			if (Math.abs(rest) <= height / 2)
				rest = 0;
			// Clamped to the first or last item. steps is recomputed so the offset keeps only the
			// distance left over.
			if (position < 0)
			{
				steps = view.selectedIndex;
				position = 0;
			} else if (position >= count)
			{
				steps = view.selectedIndex - count + 1;
				position = count - 1;
			} else if (position > 0 && rest > 0)
			{
				position--;
				steps++;
			} else if (position < count - 1 && rest < 0)
			{
				position++;
				steps--;
			}
			// Saved because setCurrentIndex below resets this.offset to 0.
			int offset = view.offset;
			if (position != view.selectedIndex)
				view.setCurrentIndex(position, false, notify);
			else
				view.invalidate();
			view.offset = offset - steps * height;
			// An offset beyond the view height is folded into the range height to twice the
			// height.
			if (view.offset > view.getHeight())
				view.offset = view.offset % view.getHeight() + view.getHeight();
		} else {
			// Same logic as the vertical branch, on the x axis with the item width.
			view.offset += delta;
			int count = view.adapter.getCount();
			if (view.selectedIndex == 0 && view.offset > 0)
				view.offset = 0;
			else if (view.selectedIndex == count - 1 && view.offset < 0)
				view.offset = 0;
			int width = view.getItemWidth();
			int steps = view.offset / width;
			int position = view.selectedIndex - steps;
			int rest = view.offset % width;
			if (Math.abs(rest) <= width / 2)
				rest = 0;
			if (position < 0)
			{
				steps = view.selectedIndex;
				position = 0;
			} else if (position >= count)
			{
				steps = view.selectedIndex - count + 1;
				position = count - 1;
			} else if (position > 0 && rest > 0)
			{
				position--;
				steps++;
			} else if (position < count - 1 && rest < 0)
			{
				position++;
				steps--;
			}
			int offset = view.offset;
			if (position != view.selectedIndex)
				view.setCurrentIndex(position, false, notify);
			else
				view.invalidate();
			view.offset = offset - steps * width;
			if (view.offset > view.getWidth())
				view.offset = view.offset % view.getWidth() + view.getWidth();
		}
	}

	/**
	 * Отрисовывает View списка.
	 * @param canvas кэнвас для рисования.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if ((this.adapter != null) && (this.adapter.getCount() > 0))
		{
			// Recycles views outside the needed range and then fills the container so it holds the
			// range in index order.
			ItemsRange range = rangeNeededToDraw();
			boolean refreshed = refreshContainer(range);
			if (this.firstChildIndex > range.getFirst() && firstChildIndex <= range.getLast())
			{
				// Prepends earlier items while they are in range and can be added. A first index
				// outside the range restarts from range.getFirst().
				for (int i = this.firstChildIndex - 1; (i >= range.getFirst() && addItemView(i, true)); --i)
				{
					this.firstChildIndex = i;
				}
			} else {
				this.firstChildIndex = range.getFirst();
			}
			int index = this.firstChildIndex;
			for (int i = this.container.getChildCount(); i < range.getCount(); i++)
			{
				if ((!addItemView(this.firstChildIndex + i, false)) && (this.container.getChildCount() == 0))
					index++;
			}
			this.firstChildIndex = index;
			if (refreshed)
			{
				if (orientation == LinearLayout.VERTICAL)
					measureWidth(getWidth(), MeasureSpec.EXACTLY);
				else
					measureHeight(getHeight(), MeasureSpec.EXACTLY);
				layoutContent(getWidth(), getHeight());
			}
			// The translation puts the selected item's centre at the view centre, plus offset.
			// Example: H=200, item 40, selected 5, first 2: -(3*40 + (40-200)/2) = -40, so the
			// item spans 80 to 120. The 5 px matches the 10 px taken off in layoutContent.
			canvas.save();
			if (orientation == LinearLayout.VERTICAL)
				canvas.translate(5.0F, -((selectedIndex - firstChildIndex) * getItemHeight() + (getItemHeight() - getHeight()) / 2) + offset);
			else
				canvas.translate(-((selectedIndex - firstChildIndex) * getItemWidth() + (getItemWidth() - getWidth()) / 2) + offset, 5.0F);
			container.draw(canvas);
			canvas.restore();
			if (orientation == LinearLayout.VERTICAL)
			{
				int i = getHeight() / 2;
				// The highlight is 1.2 item heights tall. With item 40 that is 20*1.2 = 24 each
				// side of the centre.
				int j = (int)(getItemHeight() / 2 * 1.2D);
				this.centerDrawable.setBounds(0, i - j, getWidth(), i + j);
			} else {
				int i = getWidth() / 2;
				int j = getItemWidth() / 2;
				this.centerDrawable.setBounds(i - j, 0, i + j, getHeight());
			}
			this.centerDrawable.draw(canvas);
		}
		// The shadows are drawn even with no adapter. They rely on initResources having run during
		// measuring.
		if (orientation == LinearLayout.VERTICAL)
		{
			// Each shadow covers the edge up to one item short of the centre. Example: H=200, item
			// 40 gives 60 px.
			int i = getHeight() / 2 - getItemHeight();
			this.topShadow.setBounds(0, 0, getWidth(), i);
			this.topShadow.draw(canvas);
			this.bottomShadow.setBounds(0, getHeight() - i, getWidth(), getHeight());
			this.bottomShadow.draw(canvas);
		} else {
			int j = getWidth() / 2 - getItemWidth();
			this.leftShadow.setBounds(0, 0, j, getHeight());
			this.leftShadow.draw(canvas);
			this.rightShadow.setBounds(getWidth() - j, 0, getWidth(), getHeight());
			this.rightShadow.draw(canvas);
		}
	}

	/**
	 * Когда View был изменен извне.
	 * @param changed флаг, что layout изменился
	 * @param left отступ от левого угла.
	 * @param top отступ от верхнего угла.
	 * @param right отступ от правого угла.
	 * @param bottom отступ от нижнего угла.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		layoutContent(right - left, bottom - top);
	}

	/**
	 * Определяет ширину списка по его содержимому.
	 * @param widthMeasureSpec размер сверху.
	 * @param widthMode режим измерения сверху.
	 * @return ширина списка.
	 */
	private int measureWidth(int widthMeasureSpec, int widthMode)
	{
		// First measures the content unconstrained to get its natural width. Any mode but EXACTLY
		// adds the 10 px margin and honours the suggested minimum.
		initResources();
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = container.getMeasuredWidth();
		if (widthMode != MeasureSpec.EXACTLY)
		{
			width = width + 10;
			int min = Math.max(width, getSuggestedMinimumWidth());
			if ((widthMode != MeasureSpec.AT_MOST) || (widthMeasureSpec >= min))
				widthMeasureSpec = min;
		}
		// The container is re-measured exactly at the final width less the 10 px margin.
		container.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec - 10, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return widthMeasureSpec;
	}

	/**
	 * Раскладывает контейнер по размерам списка.
	 * @param width ширина списка.
	 * @param height высота списка.
	 */
	private void layoutContent(int width, int height)
	{
		// Leaves 10 px on the cross axis for the 5 px inset applied in onDraw.
		if (this.orientation == LinearLayout.VERTICAL)
			this.container.layout(0, 0, width - 10, height);
		else
			this.container.layout(0, 0, width, height - 10);
	}

	/**
	 * Определяет размеры списка.
	 * @param widthMeasureSpec ограничения по ширине.
	 * @param heightMeasureSpec ограничения по высоте.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (this.container != null)
			this.viewRecycler.recycleItems(this.container, this.firstChildIndex, new ItemsRange());
		else
			ensureContainer();
		// Adds items from selectedIndex+visibleCount/2 down to selectedIndex-visibleCount/2, each
		// one at the top. Example: visibleCount 5, selected 7 adds 9..5 in ascending order.
		// Out-of-range indexes get empty views.
		int i = visibleCount / 2;
		int j = selectedIndex + i;
		while (true)
		{
			if (j < selectedIndex - i)
			{
				if (this.orientation != LinearLayout.VERTICAL)
				{
					height = measureHeight(heightSize, heightMode);
					if (widthMode == MeasureSpec.EXACTLY)
						width = widthSize;
					else {
						if (this.container != null)
						{
							if (this.container.getChildAt(0) != null)
								this.itemWidth = this.container.getChildAt(0).getMeasuredWidth();
						}
						// Preferred length is visibleCount items less a fifth of an item. Example:
						// 40*5 - 40*10/50 = 192.
						width = Math.max(itemWidth * visibleCount - itemWidth * 10 / 50, getSuggestedMinimumWidth());
						if (widthMode == MeasureSpec.AT_MOST)
							width = Math.min(width, widthSize);
					}									
				} else
				{	
					width = measureWidth(widthSize, widthMode);					
					if (heightMode == MeasureSpec.EXACTLY)
						height = heightSize;
					else
					{
						if (container != null)
						{
							if (this.container.getChildAt(0) != null)
							{
								this.itemHeight = this.container.getChildAt(0).getMeasuredHeight(); 
							}
						}
						height = Math.max(itemHeight * visibleCount - itemHeight * 10 / 50, 
								getSuggestedMinimumHeight());
						if (heightMode == MeasureSpec.AT_MOST)
							height = Math.min(height, heightSize);
					}
				}
				setMeasuredDimension(width, height);
				return;
			}
			if (addItemView(j, true))
				this.firstChildIndex = j;
			j--;
		}
	}
	
	/**
	 * Добавляет View элемент по переданному индексу.
	 * @param position индекс переданного элеманта.
	 * @param addToTop добавлять ли наверх
	 * @return признак того, что элемент добавлен успешно.
	 */
	private boolean addItemView(int position, boolean addToTop)
	{
		// Returns false when the adapter is null or empty, or when it yields a null view.
		// Out-of-range positions get the adapter's empty view.
		View localView = null;
		boolean b = true;
		if ((adapter != null) && (adapter.getCount() != 0))
		{
			int count = adapter.getCount();
			if (this.isValidIndex(position))
			{
				while (true)
				{
					if (position >= 0)
					{
						position = position % count;
						break;
					}
					position += count;
				}
				localView = adapter.getItemView(position, this.viewRecycler.getItem(), this.container);
			} else
				localView = adapter.getEmptyView(this.viewRecycler.getEmptyItem(), this.container);
		}
		if (localView != null)
		{
			ViewGroup.LayoutParams layoutParams;
			// Item views fill the cross axis and wrap along the scroll axis.
			if (this.orientation == LinearLayout.VERTICAL)
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			else
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Inserting at 0 keeps the children in ascending index order when building upward.
			if (addToTop)
				this.container.addView(localView, 0, layoutParams);
			else
				this.container.addView(localView, layoutParams);
		} else
			b = false;
		return b;
	}
	
	/**
	 * Устанавливает режим списка.
	 * @param orientation вертикальный или горизонтальный список. 
	 */
	private void setOrientation(int orientation)
	{
		this.orientation = orientation;
		// The scroller is rebuilt on every call. scrollingListener is already set because field
		// initializers run before the constructor body.
		this.scroller = new PickerScroller(getContext(), this.scrollingListener, orientation);
	}

	/**
	 * Загружает центральное изображение, тени и фон при первом вызове.
	 */
	private void initResources()
	{
		// Drawables are created only once. The background is set on every call to match the
		// orientation.
		if (this.centerDrawable == null)
			this.centerDrawable = getContext().getResources().getDrawable(R.drawable.center);
		if (this.topShadow == null)
			this.topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		if (this.bottomShadow == null)
			this.bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
		if (this.leftShadow == null)
			this.leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
		if (this.rightShadow == null)
			this.rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
		if (this.orientation == LinearLayout.VERTICAL)
			setBackgroundResource(R.drawable.background_vertical);
		else
			setBackgroundResource(R.drawable.background_horizontal);
	}

	/**
	 * Проверяет валидность элемента.
	 * @param position индекс проверяемого элемента.
	 * @return валиден ли элемент.
	 */
	private boolean isValidIndex(int position)
	{
		// Valid means 0 <= position < count for a non-empty adapter.
		return (this.adapter != null) && (this.adapter.getCount() > 0) && (position >= 0) && (position < this.adapter.getCount());
	}
	
	/**
	 * Перебирает pending listener-ы при нажатии на элемент, ничего у них не вызывая.
	 * @param index индекс нажатого элемента.
	 */
	private void notifyPending(int index)
	{
		for (Object object : this.pendingListeners)
		{
		}
	}

	/**
	 * Убирает лишние View из контейнера и проверяет, изменился ли он.
	 * @param range диапазон, который нужно отрисовать.
	 * @return нужно ли заново измерить и разложить контейнер.
	 */
	private boolean refreshContainer(ItemsRange range)
	{
		// True when the container was just created, the recycler moved the first index, or the
		// children no longer match the range.
		boolean changed;
		if (this.container != null)
		{
			int first = this.viewRecycler.recycleItems(this.container, this.firstChildIndex, range);
			changed = this.firstChildIndex != first;
			this.firstChildIndex = first;
		} else {
			ensureContainer();
			changed = true;
		}
		if (!changed)
			changed = this.firstChildIndex != range.getFirst() || this.container.getChildCount() != range.getCount();
		return changed;
	}

	/**
	 * Определяет range который в данный момент нужно дорисовать.
	 * @return диапазон или null, если высота элемента нулевая.
	 */
	private ItemsRange rangeNeededToDraw()
	{
		// The item height is checked in both orientations.
		if (getItemHeight() == 0)
			return null;
		int first = this.selectedIndex;
		// Grows by one item on each side until the items cover the view. Example: H=200, item 40
		// goes 1, 3, 5 with first = selected-2. A positive offset adds one more item above.
		int count = 1;
		if (this.orientation == LinearLayout.VERTICAL)
		{
			while (true)
			{
				if (count * getItemHeight() >= getHeight())
				{
					if (this.offset != 0)
					{
						if (this.offset > 0)
							first--;
						count++;
						int i = this.offset / getItemHeight();
						first -= i;
						count = count + Math.abs(i);
					}
					break;
				}
				first--;
				count += 2;
			}
		} else {
			while (true)
			{
				if (count * getItemWidth() >= getWidth())
				{					
					if (this.offset != 0)
					{
						if (this.offset > 0)
							first--;
						count++;
						int i = this.offset / getItemWidth();
						first -= i;
						count = count + Math.abs(i);
					}
					break;
				}
				first--;
				count += 2;
			}
		}
		return new ItemsRange(first, count);
	}

	/**
	 * Определяет высоту view по его содержимому
	 * и переданному размеру по высоте.
	 * @param heightMeasureSpec размер по высоте.
	 * @param heightMode режим измерения по высоте.
	 * @return высота списка.
	 */
	private int measureHeight(int heightMeasureSpec, int heightMode)
	{
		// Mirrors measureWidth along the height.
		initResources();
		this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));
		int height = this.container.getMeasuredHeight();
		if (heightMode != MeasureSpec.EXACTLY)
		{
			height = height + 10;
			int min = Math.max(height, getSuggestedMinimumHeight());
			if ((heightMode != MeasureSpec.AT_MOST) || (heightMeasureSpec >= min))
				heightMeasureSpec = min;
		}
		this.container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightMeasureSpec - 10, MeasureSpec.EXACTLY));
		return heightMeasureSpec;
	}

	/**
	 * Внутренняя инициализация контейнера.
	 */
	private void ensureContainer()
	{
		if (this.container == null)
		{
			this.container = new LinearLayout(getContext());
			if (this.orientation == LinearLayout.VERTICAL)
				this.container.setOrientation(LinearLayout.VERTICAL);
			else
				this.container.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	/**
	 * Когда событие произошло.
	 * @param event переданное событие.
	 * @return обработано ли событие.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		if ((isEnabled()) && (this.adapter != null))
		{
			switch (event.getAction())
			{
			default:
				break;
			case MotionEvent.ACTION_MOVE:
			{
				// Stops a scrolling parent from taking over the drag.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if (!this.scrolling)
				{
					if (this.orientation == LinearLayout.VERTICAL)
					{
						// Tap distance from the centre, rounded to the nearest whole item.
						// Example: H=200, item 40, y=185 gives (85+20)/40 = 2 items past the
						// selection. A tap on the centre item (0) is ignored.
						int index = (int)event.getY() - getHeight() / 2;
						if (index > 0)
							index = index + this.getItemHeight() / 2;
						else
							index = index - this.getItemHeight() / 2;
						index = index / this.getItemHeight();
						if ((index != 0) && (isValidIndex(index + this.selectedIndex)))
							notifyPending(index + this.selectedIndex);
					}
					else
					{
						int index = (int)event.getX() - this.getWidth() / 2;
						if (index > 0)
							index = index + this.getItemWidth() / 2;
						else
							index = index - this.getItemWidth() / 2;
						index = index / this.getItemWidth();
						if ((index != 0) && (isValidIndex(index + this.selectedIndex)))
							this.notifyPending(index + this.selectedIndex);
					}
				}
				break;
			}
			}
			// Every event is still passed to the scroller. The result is true when disabled or
			// without an adapter.
			handled = this.scroller.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Возвращает высоту элемента списка.
	 * @return высота элемента списка.
	 */
	final int getItemHeight()
	{
		// The first child's size is cached. A first child of size 0 leaves the cache at 0, so it
		// is read again next time. The fallback of view height / visibleCount is never cached.
		int height = 0;
		if (this.itemHeight != 0)
			height = this.itemHeight;
		else if ((this.container != null) && (this.container.getChildAt(0) != null))
		{
			this.itemHeight = this.container.getChildAt(0).getHeight();
			height = this.itemHeight;
		} else
			height = getHeight() / visibleCount;
		return height;
	}

	/**
	 * Возвращает длину элемента списка.
	 * @return длина элемента списка.
	 */
	final int getItemWidth()
	{
		int width = 0;
		if (this.itemWidth != 0)
			width = this.itemWidth;
		else if ((this.container != null) && (this.container.getChildAt(0) != null))
		{
			this.itemWidth = this.container.getChildAt(0).getWidth();
			width = this.itemWidth;
		} else
			width = getWidth() / visibleCount;
		return width;
	}

	/**
	 * Устанавливает состояние активности объекта.
	 * @param b если true то объект активен.
	 */
	@Override
	public void setEnabled(boolean b)
	{
		if (this.adapter != null)
		{
			// The adapter gets the state first, then a forced refresh rebuilds the item views with
			// it.
			this.adapter.setEnabled(b);
		}
		super.setEnabled(b);
		this.refresh(true);
	}	
}
