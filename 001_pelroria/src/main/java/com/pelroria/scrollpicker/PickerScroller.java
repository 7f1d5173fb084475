package com.pelroria.scrollpicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Прокрутчик списка: переводит касания, бросок и программную прокрутку в сдвиги для
 * {@link ScrollingListener}. Прокрутка идёт по оси Y при ориентации 1, иначе по оси X.
 * Положительный сдвиг идёт по направлению движения пальца вниз (вправо).
 */
final class PickerScroller extends GestureDetector.SimpleOnGestureListener implements Handler.Callback
{
	/** Длительность прокрутки по умолчанию, мс. */
	private static final int SCROLLING_DURATION = 400;
	/** Остаток сдвига, начиная с которого список доводится до целого элемента. */
	static final int MIN_DELTA_FOR_SCROLLING = 1;
	/** Сообщение шага прокрутки. */
	private static final int MESSAGE_SCROLL = 0;
	/** Сообщение шага доводки. */
	private static final int MESSAGE_JUSTIFY = 1;
	/** Пауза между шагами анимации, мс: примерно один кадр. */
	private static final int FRAME_DELAY = 10;

	/** Слушатель прокрутки. */
	private final ScrollingListener listener;
	/** Вертикальная (1) или горизонтальная ориентация. */
	private final int orientation;
	private final GestureDetector gestureDetector;
	/** Считает движение; обе ориентации используют его ось Y. */
	private final Scroller scroller;
	/** Шаги анимации. */
	private final Handler animationHandler;
	/** Положение прокрутчика на прошлом шаге. */
	private int lastScrollPosition;
	/** Положение пальца на прошлом шаге. */
	private float lastTouchedPosition;
	/** Идёт ли прокрутка. */
	private boolean scrollingPerformed;

	PickerScroller(Context context, ScrollingListener listener, int orientation)
	{
		this.listener = listener;
		this.orientation = orientation;
		this.gestureDetector = new GestureDetector(context, this);
		// With long press on, a held finger would stop fling detection for the rest of the
		// gesture.
		this.gestureDetector.setIsLongpressEnabled(false);
		this.scroller = new Scroller(context);
		// Handler(this) binds to the looper of the creating thread, so this must be built on the
		// UI thread.
		this.animationHandler = new Handler(this);
	}

	/**
	 * Обрабатывает касание списка.
	 * @param event событие касания.
	 * @return всегда true: касание обработано.
	 */
	boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Касание останавливает прокрутку.
			this.lastTouchedPosition = getPosition(event);
			this.scroller.forceFinished(true);
			clearMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast drops fractions, and lastTouchedPosition advances only by whole pixels
			// sent, so sub-pixel moves add up.
			int distance = (int)(getPosition(event) - this.lastTouchedPosition);
			if (distance != 0)
			{
				startScrolling();
				this.listener.onScroll(distance);
				this.lastTouchedPosition += distance;
			}
			break;
		default:
			break;
		}
		// Отпущенный без броска палец оставляет список между элементами: доводим.
		if (!this.gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP))
			justify();
		// Always true so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Прокручивает список на distance пикселей: содержимое уходит вверх (влево) при положительном.
	 * @param distance расстояние в пикселях.
	 * @param time длительность в мс, 0 - по умолчанию.
	 */
	void scroll(int distance, int time)
	{
		this.scroller.forceFinished(true);
		this.lastScrollPosition = 0;
		// Only the scroller's Y axis is used. handleMessage sends lastScrollPosition - currY, so
		// distance 100 yields steps summing to -100.
		this.scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	/**
	 * Бросок: список продолжает движение по инерции.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		float velocity = (this.orientation == LinearLayout.VERTICAL) ? velocityY : velocityX;
		// Reset so the first step is measured from the fling's start.
		this.lastScrollPosition = 0;
		// Negated because handleMessage negates again: a downward fling gives positive onScroll
		// steps. The bounds leave the fling unlimited.
		this.scroller.fling(0, 0, 0, (int)-velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
		setNextMessage(MESSAGE_SCROLL);
		return true;
	}

	/**
	 * Шаг анимации: передаёт слушателю сдвиг с прошлого шага.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		// computeScrollOffset must run first to bring getCurrY up to the current time.
		this.scroller.computeScrollOffset();
		int position = this.scroller.getCurrY();
		int delta = this.lastScrollPosition - position;
		this.lastScrollPosition = position;
		if (delta != 0)
			this.listener.onScroll(delta);
		// A finished scroll is followed by justification, and a finished justification ends the
		// run, so onFinished comes only once the list has settled.
		if (!this.scroller.isFinished())
			this.animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
		else if (msg.what == MESSAGE_SCROLL)
			justify();
		else
			finishScrolling();
		return true;
	}

	private float getPosition(MotionEvent event)
	{
		return (this.orientation == LinearLayout.VERTICAL) ? event.getY() : event.getX();
	}

	/**
	 * Просит слушателя довести список, затем ждёт конца доводки.
	 */
	private void justify()
	{
		this.listener.onJustify();
		// Order matters: onJustify may call scroll(), which posts MESSAGE_SCROLL. This call
		// replaces it with MESSAGE_JUSTIFY, so that animation ends in finishScrolling instead of
		// justifying again.
		setNextMessage(MESSAGE_JUSTIFY);
	}

	private void startScrolling()
	{
		if (!this.scrollingPerformed)
		{
			this.scrollingPerformed = true;
			// onStarted fires once per run, however many moves or scroll() calls it spans.
			this.listener.onStarted();
		}
	}

	private void finishScrolling()
	{
		if (this.scrollingPerformed)
		{
			this.listener.onFinished();
			this.scrollingPerformed = false;
		}
	}

	private void setNextMessage(int message)
	{
		// At most one step message is pending at a time.
		clearMessages();
		this.animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages()
	{
		this.animationHandler.removeMessages(MESSAGE_SCROLL);
		this.animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}
}
