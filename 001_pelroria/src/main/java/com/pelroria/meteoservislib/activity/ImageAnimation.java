/*
 * Full-screen viewer for the radar overlay of the situation item opened in the application, with
 * frame loading, a slideshow task, zooming and an opacity control. onCreate finds the views, takes
 * the overlay from app.openedItemView and builds an ImageRenderer and a Handler. onResume
 * registers four overlay event listeners, which onPause removes, then refreshes the controls and
 * requests frames. The RadarControl methods start loads, toggle SlideshowLoadTask, and cancel or
 * start a download, reading downloading and imageRequest under lock. onConfigurationChanged
 * inflates the layout again and rebinds every view.
 */
package com.pelroria.meteoservislib.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.ImageRenderer;
import com.pelroria.meteoservislib.common.RadarControl;
import com.pelroria.meteoservislib.event.EventListener;
import com.pelroria.meteoservislib.request.ImageRequest;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislib.widget.SituationItemView;
import com.pelroria.meteoservislite.R;
import com.pelroria.zoomableimageview.ImageViewTouch;

public class ImageAnimation extends Activity implements RadarControl
{
	MeteoservisApplication app;
	RadarOverlay imageSet;
	TextView titleView;
	TextView descrView;
	TextView lastUpdateView;
	TextView copyrightView;
	ImageView imageView;
	ImageView backgroundView;
	ImageView locationView;
	private TextView missingImageView;
	private SeekBar opacitySeekBar;
	private RelativeLayout opacityPanel;
	private SlideshowLoadTask loadTask;
	/**
	 * Set to false in onCreate; this class only reads it afterwards, in toggleLoadTask and onStop,
	 * to tell whether a slideshow task is running.
	 */
	Boolean loading;
	/**
	 * lock guards the downloading check with imageRequest and the control refresh. destroyLock is
	 * held while onDestroy clears the fields.
	 */
	Object lock;
	Object destroyLock;
	boolean downloading;
	private ImageRequest imageRequest;
	/**
	 * Created in onCreate on the main thread, so the runnables posted to it run there.
	 */
	Handler handler;
	ImageRenderer renderer;
	RelativeLayout progressView;
	
	/**
	 * Package-visible fields let the helper listener and task classes reach the views and state.
	 * These four listeners are added in onResume and removed in onPause.
	 */
	EventListener currentImageListener = new ImageLoadedListener(this);
	private EventListener dataListener = new ControllerUpdateListener(this);
	private EventListener updateStartedListener = new LoadStartListener(this);
	private EventListener updateFinishedListener = new LoadEndListener(this);

	/**
	 * Walks the tree depth first, detaching background drawable callbacks and dropping bitmaps. An
	 * AdapterView is not emptied, because it does not support removeAllViews, but its own
	 * background is still detached.
	 */
	private void clearViews(View view)
	{
		if ( view != null )
		{
			if( view.getBackground() != null )
				view.getBackground().setCallback(null);
			if( view instanceof ImageView )
				((ImageView)view).setImageBitmap(null);
			if( (view instanceof ViewGroup) && !(view instanceof AdapterView) )
			{
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
					clearViews(((ViewGroup)view).getChildAt(i));

				((ViewGroup)view).removeAllViews();
			}
		}
	}
	
	// shows the loaded image, or the missing image notice when there is none
	static void displayBitmap( ImageAnimation animation, Bitmap bitmap )
	{
		// A touch-zoom view gets its reset call and a plain ImageView a direct bitmap; a null
		// bitmap shows the missing notice instead.
		if( bitmap != null )
		{
			if( animation.imageView instanceof ImageViewTouch )
				((ImageViewTouch) animation.imageView).setImageBitmapReset( bitmap, 0, false );
			else
				animation.imageView.setImageBitmap( bitmap );
			animation.showMissingState( false );
		}
		else
			animation.showMissingState( true );
	}
	
	private void showMissingState( boolean isMissing )
	{
		// Shows either the image layers or the missing notice, never both.
		if( isMissing )
		{
			imageView.setVisibility( View.INVISIBLE );        	    
			backgroundView.setVisibility( View.INVISIBLE );        	    
			locationView.setVisibility( View.INVISIBLE ); 
			missingImageView.setVisibility( View.VISIBLE );        	    
		}
		else
		{
			missingImageView.setVisibility( View.INVISIBLE );
			imageView.setVisibility( View.VISIBLE );        	    
			backgroundView.setVisibility( View.VISIBLE );
			// The tag must hold a Boolean, set with each inflated layout; a null tag would throw
			// while unboxing here.
			if( (Boolean) locationView.getTag() )
				locationView.setVisibility( View.VISIBLE );        	    
			else
				locationView.setVisibility( View.INVISIBLE );        	    
		}
	}
	
	private void requestImage(boolean auto)
	{
		// Nothing is posted without an overlay or network. The frame passed is the overlay's
		// stored count, e.g. 5 stored frames request frame 5, and auto is passed to the request.
		if( (imageSet != null) && com.google.android.gms.PlayServices.isNetworkAvailable( this ) )
		{
			final int frame = imageSet.getStoredCount();
			imageRequest = new ImageRequest( app, imageSet.getId(), frame, auto );
			app.dataStore.post( imageRequest );
		}
	}
	
	/**
	 * Only an ImageViewTouch layout gets listeners. The location layer is then cast to
	 * ImageViewTouch as well, so it must be one too.
	 */
	private void attachTouchListeners()
	{
    	// attach zoom handlers
    	if( imageView instanceof ImageViewTouch )
    	{
    		((ImageViewTouch) imageView).setTouchListener(new ImageTouchListener( this ));
    		((ImageViewTouch) locationView).setTouchListener(new DualImageTouchListener( this));
    	}
	}

	private void setupOpacity()
	{
		// The panel shows only in portrait, for an overlay with an icon resource or a projection.
		if( (imageSet != null) && ((imageSet.iconResId > 0) || (imageSet.projection != null)) && !MiscUtils.isLandscape(this) )
		{
			opacityPanel.setVisibility( View.VISIBLE );
		}
		else
		{
			opacityPanel.setVisibility( View.GONE );
		}
		
		// The bar spans alphas from 255 minus its max up to 255. With max 200, minAlpha is 55, and
		// an app.imageAlpha of 180 puts the thumb at 125.
		final int minAlpha = 255 - opacitySeekBar.getMax();
		final int progress = app.imageAlpha - minAlpha;
    	opacitySeekBar.setProgress(progress);
    	opacitySeekBar.setOnSeekBarChangeListener(new AnimationAlphaSeekBarListener(this));
	}
	
	private void scheduleUiUpdate()
	{
		// Queues InfoTextUpdater on the handler instead of running it inline.
		handler.post( new InfoTextUpdater(this) );
	}

	final void postRefreshUi() {
		handler.post( new ImageViewUpdater(this) );
	}

	// implementation of RadarControl methods
	@Override
	public final void startLoading()
	{
    	requestImage( true );
	}

	@Override
	public final void toggleLoadTask()
	{
		// A running slideshow is cancelled with interruption; otherwise a new task object is made
		// for each start.
		if(loading)
			loadTask.cancel(true);
		else
		{
    		loadTask = new SlideshowLoadTask(this, (byte) 0);
			loadTask.execute();
		}
	}
	
	@Override
	public final void stopOrLoad()
	{
		// Cancels a download in progress; otherwise requests a manual load, with auto false.
		synchronized(lock)
		{
    		if( downloading && (imageRequest != null) )
    			app.dataStore.cancel(imageRequest);
    		else
    			requestImage( false );
		}
	}

	public final void startDisplayTask()
	{
		(new SingleImageLoadTask(this, (byte) 0)).execute();
	}

	// activity callbacks
	@Override
	public void onBackPressed()
	{
		// The first back press during a download cancels it. The activity finishes only when no
		// download is running.
		synchronized(lock)
		{
			if( downloading && (imageRequest != null) )
				app.dataStore.cancel(imageRequest);
			else
				finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// setContentView builds a new view tree, so every view field is found again and the
		// renderer rebinds before anything is refreshed.
		setContentView( R.layout.activity_image_animation );
			
		titleView = (TextView) findViewById(R.id.tvTitle);
		descrView = (TextView) findViewById(R.id.tvDescr);
		lastUpdateView = (TextView) findViewById(R.id.tvLastUpdate);
		missingImageView = (TextView) findViewById(R.id.tvMissingImage);
		imageView = (ImageView) findViewById(R.id.ivImage);
		backgroundView = (ImageView) findViewById(R.id.ivBackground);
		locationView = (ImageView) findViewById(R.id.ivLocation);
		copyrightView = (TextView) findViewById(R.id.tvCopyright);
		progressView = (RelativeLayout) findViewById( R.id.rlProgress );
		opacitySeekBar = (SeekBar) findViewById(R.id.sbImageOpacity);
		opacityPanel = (RelativeLayout) findViewById(R.id.rlOpacityControlPanel);
		// hidden until the refresh below sets the location layer again
		locationView.setTag( Boolean.valueOf(false) );
		
		renderer.bindViews();
		missingImageView.setVisibility( View.INVISIBLE );        	    
	    
		setupOpacity();
		attachTouchListeners();
		
		if( !app.openedItemView.isDataAvailable() )
			renderer.setDataAvailable(false);
		
		// Controls and progress follow the overlay's downloading state, then the info and buttons
		// are redrawn.
		synchronized(lock)
		{
			if( (imageSet != null) && imageSet.isDownloading() )
			{
    			renderer.disableControls();
    			renderer.showProgress();
    			progressView.setVisibility(View.VISIBLE);
			}
			else
			{
    			renderer.enableControls();
    			renderer.hideProgress();
    			progressView.setVisibility(View.INVISIBLE);
			}

			renderer.refreshInfo();
			renderer.refreshButtons();
		}
		
		scheduleUiUpdate();
		
		// refresh the image on a separate thread
		new Thread( new DelayedRefreshRunnable(this, (byte) 0) ).start();
		
		// super is called last, once the new layout is set up.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The locks come first, since the RadarControl methods and onResume synchronize on lock.
		lock = new Object();
		destroyLock = new Object();
		app = (MeteoservisApplication) getApplicationContext();
		loadTask = null;
		loading = false;
		
		setContentView( R.layout.activity_image_animation );
			
		titleView = (TextView) findViewById(R.id.tvTitle);
		descrView = (TextView) findViewById(R.id.tvDescr);
		lastUpdateView = (TextView) findViewById(R.id.tvLastUpdate);
		missingImageView = (TextView) findViewById(R.id.tvMissingImage);
		imageView = (ImageView) findViewById(R.id.ivImage);
		backgroundView = (ImageView) findViewById(R.id.ivBackground);
		locationView = (ImageView) findViewById(R.id.ivLocation);
		copyrightView = (TextView) findViewById(R.id.tvCopyright);
		progressView = (RelativeLayout) findViewById( R.id.rlProgress );
		opacitySeekBar = (SeekBar) findViewById(R.id.sbImageOpacity);
		opacityPanel = (RelativeLayout) findViewById(R.id.rlOpacityControlPanel);

		locationView.setTag( Boolean.valueOf(false) );
		
		// hide action bar, if supported
		if( com.google.android.gms.PlayServices.hasActionBar() ) 
			getActionBar().hide();	
		
		// get the current situation, if any
		if( app != null )
		{
			// imageSet stays null when no item view is open. requestImage then skips, and the
			// opacity panel stays hidden.
			final SituationItemView itemView = app.openedItemView;
			if( itemView != null )
				imageSet = itemView.getSituation();
		}
		
		attachTouchListeners();
		setupOpacity();

		// The renderer and handler are made last, once imageSet is known.
		renderer = new ImageRenderer( this, imageSet );
    	handler = new Handler();
	}

	@Override
	public void onDestroy()
	{
		// Fields are nulled under destroyLock. The views still under R.id.root are then stripped
		// of bitmaps and callbacks.
		synchronized(destroyLock)
		{
			lock = null;
			titleView = null;
			descrView = null;
			lastUpdateView = null;
			missingImageView = null;
			imageView = null;
			copyrightView = null;
			progressView = null;
			renderer = null;
	    	handler = null;
	    	app = null;
	    	imageSet = null;
	    	
	    	clearViews(findViewById(R.id.root));
		}

		super.onDestroy();
	}
	
	@Override
    public void onPause()
	{
		// Removes the same four listeners onResume adds, under the same event names.
		if( imageSet != null )
		{
			imageSet.removeListener( "current_image_changed", currentImageListener );
			imageSet.removeListener( "data_changed", dataListener );
			imageSet.removeListener( "update_started", updateStartedListener );
			imageSet.removeListener( "update_finished", updateFinishedListener );
		}
		
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if( !app.openedItemView.isDataAvailable() )
			renderer.setDataAvailable(false);

		// Both refreshes are posted to the handler, so they run after onResume returns.
		scheduleUiUpdate();
		postRefreshUi();
		
		if( imageSet != null )
		{
			imageSet.addListener( "current_image_changed", currentImageListener );
			imageSet.addListener( "data_changed", dataListener );
			imageSet.addListener( "update_started", updateStartedListener );
			imageSet.addListener( "update_finished", updateFinishedListener );
		}
		
		synchronized(lock)
		{
			if( (imageSet != null) && imageSet.isDownloading() )
			{
    			renderer.disableControls();
    			renderer.showProgress();
    			progressView.setVisibility(View.VISIBLE);
			}
			else
			{
    			renderer.enableControls();
    			renderer.hideProgress();
    			progressView.setVisibility(View.INVISIBLE);
			}

			renderer.refreshInfo();
			renderer.refreshButtons();
		}

		// The overlay is rewound to its first frame before the automatic image request.
		if( imageSet != null )
			imageSet.resetToFirstFrame();
		
		requestImage(true);
    }

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// A running slideshow is cancelled whenever the activity stops.
		if( loading )
			loadTask.cancel( true );
		
		super.onStop();
	}
}
