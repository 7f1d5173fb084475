package com.pelroria.meteoservislib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislite.R;

public final class SituationItemView extends LinearLayout
{
	protected Context context;
	protected MeteoservisApplication app;
	protected TextView titleView;
	protected TextView descrView;
	private TextView lastUpdateView;
	protected TextView timestampView;
	protected ImageView imageView;
	protected ImageView backgroundView;
	protected ImageView locationView;
	protected TextView copyrightView;
	private Button mapButton;
	protected RelativeLayout progressLayout;
	private RelativeLayout mainLayout;
	/**
	 * Held by LoadSituationTask for the whole render-and-post step, guarding radarBitmap and
	 * frameTime.
	 */
	Object lock;
	Bitmap radarBitmap;
	LocalCalendar frameTime;
	RadarOverlay situation;
	private Handler handler;

	private OnClickListener imageClickListener;
	private OnClickListener mapClickListener;

	public SituationItemView(Context context, MeteoservisApplication app, int frameIndex, Object lock)
	{
		super(context);
		@SuppressWarnings("unused")
		String TAG = this.getClass().getSimpleName();
		// Created on the constructing thread, so Runnables given to postToUi run on that thread's
		// looper.
		handler = new Handler();
		@SuppressWarnings("unused")
		NoOpMetadataCallback metadataCallback = new NoOpMetadataCallback(this);
		imageClickListener = new OpenImageClickListener(this);
		mapClickListener = new OpenMapClickListener(this);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.layout_current_situation_item, this);

		this.context = context;
		this.app = app;
		this.lock = lock;
		titleView = (TextView)findViewById(R.id.tvTitle);
		descrView = (TextView)findViewById(R.id.tvDescr);
		lastUpdateView = (TextView)findViewById(R.id.tvLastUpdate);
		timestampView = (TextView)findViewById(R.id.tvTimestamp);
		imageView = (ImageView)findViewById(R.id.ivImage);
		backgroundView = (ImageView)findViewById(R.id.ivBackground);
		locationView = (ImageView)findViewById(R.id.ivLocation);
		copyrightView = (TextView)findViewById(R.id.tvCopyright);
		mapButton = (Button)findViewById(R.id.btnShowMap);
		progressLayout = (RelativeLayout)findViewById(R.id.rlProgress);
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		// The tag tells ShowWeatherTask and ShowEmptyTask whether a radar bitmap is shown; it is
		// set before loadData so their Boolean casts find a value.
		imageView.setTag(Boolean.valueOf(false));

		situation = (RadarOverlay)app.pageSet.getSituation(frameIndex);
		// The map button keeps its layout-defined state unless the situation exists, is available
		// and app.glEs2Supported is true.
		if (situation != null && situation.available && app.glEs2Supported)
		{
			mapButton.setVisibility(View.VISIBLE);
			mapButton.setOnClickListener(mapClickListener);
		}

		if (situation != null && situation.iconBitmap != null)
			backgroundView.setImageBitmap(situation.iconBitmap);

		loadData();

		imageView.setOnClickListener(imageClickListener);
	}

	/**
	 * Walks the tree depth first, clearing background callbacks and image bitmaps; AdapterView
	 * subclasses keep their children because AdapterView does not support removeAllViews.
	 */
	private void recycleViews(View v)
	{
		if (v != null)
		{
			if (v.getBackground() != null)
				v.getBackground().setCallback(null);
			if (v instanceof ImageView)
			{
				ImageView imageView = (ImageView)v;
				imageView.setImageBitmap(null);
			}
			if ((v instanceof ViewGroup))
			{
				if (v instanceof AdapterView)
					return;
				for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				{
					View view = ((ViewGroup)v).getChildAt(i);
					recycleViews(view);
				}
				((ViewGroup)v).removeAllViews();
			}
		}
	}

	final void postToUi(Runnable r)
	{
		handler.post(r);
	}

	public final void release()
	{
		recycleViews(mainLayout);
		situation = null;
		context = null;
		app = null;
		titleView = null;
		descrView = null;
		lastUpdateView = null;
		imageView = null;
		backgroundView = null;
		locationView = null;
		timestampView = null;
		copyrightView = null;
		mapButton = null;
		progressLayout = null;
		mainLayout = null;
	}

	/**
	 * async true posts to the handler for callers on other threads; false touches progressLayout
	 * directly, so it must run on the handler's thread and before release.
	 */
	public final void showProgress(boolean async)
	{
		if (async)
			postToUi(new ShowProgressTask(this));
		else
			progressLayout.setVisibility(View.VISIBLE);
	}

	public final boolean isDataAvailable()
	{
		return situation != null && situation.hasLegend();
	}

	public final RadarOverlay getSituation()
	{
		return situation;
	}

	public final void hideProgress(boolean async)
	{
		if (async)
			postToUi(new HideProgressTask(this));
		else
			progressLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each call starts a new thread; concurrent runs are serialised only by the lock.
	 */
	public final void loadData()
	{
		Thread loadThread = new Thread(new LoadSituationTask(this));
		loadThread.start();
	}

	/**
	 * E.g. the last-update label, a space and situation.formatInterval(false); empty when
	 * resources or situation are missing, as after release.
	 */
	public final String getLastUpdateText()
	{
		Resources res = getResources();
		return res != null && situation != null ?
			new StringBuilder().append(res.getString(R.string.lbl_last_update)).append(" ").append(situation.formatInterval(false)).toString() : "";
	}

	protected final void updateLastUpdate()
	{
		if (lastUpdateView != null)
		{
			String text = getLastUpdateText();
			if (text != null)
				lastUpdateView.setText(text);
		}
	}
}
