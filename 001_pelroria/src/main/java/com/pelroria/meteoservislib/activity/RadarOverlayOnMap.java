/*
 * Shows the radar frames of the opened item's RadarOverlay model as a ground overlay on a map,
 * with a seek bar for opacity. The model comes from app.openedItemView. onResume adds four
 * listeners to it and onPause removes them, while the ImageRenderer controller drives the progress
 * display, the controls and the info. Frames are requested by posting an ImageRequest to
 * app.dataStore, and stopOrLoad and the back key can cancel that request while downloading is set.
 * Every map change goes through updateOverlay, which creates, updates or removes the single ground
 * overlay.
 */
package com.pelroria.meteoservislib.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ImageRenderer;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.RadarControl;
import com.pelroria.meteoservislib.event.EventListener;
import com.pelroria.meteoservislib.request.ImageRequest;
import com.pelroria.meteoservislib.model.OverlayFrame;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislib.widget.ImageView;
import com.pelroria.meteoservislite.R;

public class RadarOverlayOnMap extends FragmentActivity implements RadarControl 
{
 /**
  * Map area the overlay covers, built in onCreate from the corners of the model's projection; it
  * stays null when there is no model.
  */
 private LatLngBounds bounds;

 RadarOverlay model;
 /**
  * Boxed flag read by toggleLoadTask and onPause; onCreate sets it to false before any of those
  * can run.
  */
 Boolean taskRunning;
 /**
  * Held whenever download state is checked and the progress display is chosen from it: in
  * stopOrLoad, onBackPressed, onConfigurationChanged and onResume.
  */
 Object lock;
 Handler handler;
 
 private RelativeLayout parentLayout;
 RelativeLayout progressLayout;
 private SeekBar opacityBar;
 private RelativeLayout opacityPanel;

 MeteoservisApplication app;
 ImageRenderer controller;

 private ImageRequest loadRequest;
 private RadarFrameAnimationTask loadTask;

 /**
  * Frame index restored from saved state under "SEL_IMG" and applied to the model in onResume; it
  * is 0 on a fresh start.
  */
 private int selectedIndex=0;

 private com.google.android.gms.maps.model.GroundOverlay groundOverlay;
 private com.google.android.gms.maps.GoogleMap googleMap;

 /**
  * The listeners are created once per activity, so the same instances added in onResume can be
  * removed in onPause.
  */
 private EventListener imageListener=new MapUpdateListener(this);
 private EventListener dataListener=new MapControllerUpdateListener(this);
 private EventListener updateStartListener=new OverlayShowListener(this);
 private EventListener updateFinishListener=new OverlayHideListener(this);

 boolean downloading;

 /**
  * Walks the view tree depth first, detaching each background drawable's callback and clearing the
  * bitmap of each ImageView, so the views stop holding them after destroy.
  */
 private void releaseViews(View v)
 {
  if(v!=null)
  {
   if(v.getBackground()!=null)
    v.getBackground().setCallback(null);

   if(v instanceof ImageView)
    ((ImageView)v).setImageBitmap(null);

   if(v instanceof ViewGroup)
    for(int k=0;k<((ViewGroup)v).getChildCount();k++)
     releaseViews(((ViewGroup)v).getChildAt(k));
  }
 }

 /**
  * A null frame, a failed render or a null bitmap removes any existing overlay. Otherwise the
  * bitmap becomes the overlay image: the overlay is created on first use when a map exists, and
  * after that it is updated in place.
  */
 private void updateOverlay(OverlayFrame frame)
 {
  if(frame!=null)
  {
   Bitmap bm=null;

   if(model.renderFrame(frame))
    bm=model.frameBitmap;
   
   if(bm!=null)
   {
    com.google.android.gms.maps.model.BitmapDescriptor image=null;
    
    try
    {
     // If the bitmap cannot be converted, the method returns and leaves any current overlay as it
     // is.
     image=com.google.android.gms.a_2.a(bm);
    }
    catch(Exception e)
    {
     return;
    }
    
    // Maps a stored alpha of 0..255 onto 1..0: 255 gives 0.0 and 51 gives 0.8. Dividing by 255f
    // keeps the arithmetic in float; int division would give 1.0 for every value below 255.
    float alpha=1.0f-(app.imageAlpha/255f);

    if(groundOverlay==null)
    {
     // Without a map no overlay is created and this frame is skipped; a later call can still
     // create it.
     if(googleMap!=null)
     {
      GroundOverlayOptions options=new GroundOverlayOptions();

      options.image(image);
      options.positionFromBounds(this.bounds);
      options.a(alpha);
      groundOverlay=googleMap.addGroundOverlay(options);      
     }
    }
    else
    {
     groundOverlay.a(alpha);
     groundOverlay.setImage(image);
    }
   }
   else
   if(groundOverlay!=null)
   {
    groundOverlay.remove();
    groundOverlay=null;
   }
  }
  else
  if(groundOverlay!=null)
  {
   groundOverlay.remove();
   groundOverlay=null;
  }
 }

 private void loadRadarImages(boolean auto) 
 {
  // Images are only requested for a model and when this check passes; otherwise no request is
  // queued and loadRequest keeps its previous value.
  if(model!=null && com.google.android.gms.PlayServices.isNetworkAvailable(this))
  {
   // The request carries the number of frames already stored and the auto flag. It is kept in
   // loadRequest so that stopOrLoad and onBackPressed can cancel it.
   int total=model.getStoredCount();
   loadRequest=new ImageRequest(app,model.getId(),total,auto);
   app.dataStore.post(loadRequest);
  }
 }
 
 /**
  * Fetches the map from the R.id.map fragment only when none is held. Settings and the initial
  * camera on the model's center are applied only when the state is null, which is also the only
  * case that returns true.
  */
 private boolean initMap(Bundle savedInstanceState) 
 {
  if(googleMap==null)
   googleMap=((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
  
  if(googleMap!=null && savedInstanceState==null)
  {
   com.google.android.gms.maps.UiSettings settings=googleMap.getUiSettings();

   settings.b(false);
   settings.a(false);
   settings.c(false);
   
   googleMap.setMapType(1);
   googleMap.a(true);
   
   if(model!=null && model.center!=null)
    googleMap.a(com.google.android.gms.maps.a_2.a(model.center,model.pixelOffset));

   return true;
  }
 
  return false;
 }
 
 @Override
 public final void startLoading() 
 {
  loadRadarImages(true);
 }
 
 @Override
 public final void toggleLoadTask() 
 {
  // Works as a start/stop switch: a running task is cancelled; otherwise a new
  // RadarFrameAnimationTask bound to this activity is created and executed, and the earlier task
  // object is not reused.
  if(taskRunning)
   loadTask.cancel(true);
  else
  {
   loadTask=new RadarFrameAnimationTask(this);
   loadTask.execute();
  }
 }
 
 @Override
 public final void stopOrLoad()
 {
  // Under the lock, a running download is cancelled when there is one; otherwise a load is started
  // as a user's request.
  synchronized(lock)
  {
   if(downloading && loadRequest!=null)
    app.dataStore.cancel(loadRequest);
   else
    loadRadarImages(false);
  }
 }

 /**
  * Redraws the model's current frame on the map; does nothing when there is no model.
  */
 public final void reloadOverlay()
 {
  if(model!=null)
   updateOverlay(model.getCurrentFrame());
 }

 @Override 
 public void onBackPressed()
 {
  synchronized(lock)
  {
   // While a download is in progress, the back key cancels it instead of leaving; the activity
   // finishes only when no request is active.
   if(downloading && loadRequest!=null)
    app.dataStore.cancel(loadRequest);
   else
    finish();
  }
 }
 
 @Override public void onConfigurationChanged(Configuration newConfig) 
 {
  super.onConfigurationChanged(newConfig);

  // Inflating the layout again replaces every view, so the view fields, the map and the
  // controller's bindings are all refreshed below.
  setContentView(R.layout.activity_radar_overlay);
  
  // Cleared so that initMap fetches the map from the new fragment; the null state passed to
  // initMap then makes it apply the settings and camera again.
  googleMap=null;
  
  progressLayout=(RelativeLayout)findViewById(R.id.rlProgress);
  parentLayout=(RelativeLayout)findViewById(R.id.rlParent);
  initMap(null);

  controller.bindViews();

  if(!app.openedItemView.isDataAvailable())
   controller.setDataAvailable(false);
  
  // Makes the same progress and control choice as onResume, so the new views show the current
  // download state.
  synchronized(lock)
  {
   if(model!=null && model.isDownloading())
   {
    controller.showProgress();
    controller.disableControls();
    progressLayout.setVisibility(View.VISIBLE);
   }
   else
   {
    controller.hideProgress();
    controller.enableControls();
    progressLayout.setVisibility(View.INVISIBLE);
   }
   
   controller.refreshInfo();
   controller.refreshButtons();
  }
  
  // Posted to the handler, so the runnable runs only after this method has returned.
  handler.post(new RefreshMapRunnable(this));
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState) 
 {
  // Any exception during setup is passed to app.logException instead of propagating out of
  // onCreate.
  try
  {
   super.onCreate(savedInstanceState);
   
   lock=new Object();
   handler=new Handler();
   taskRunning=false;
   loadTask=null;
   app=(MeteoservisApplication)getApplicationContext();
   setContentView(R.layout.activity_radar_overlay);
   parentLayout=(RelativeLayout)findViewById(R.id.rlParent);
   progressLayout=(RelativeLayout)findViewById(R.id.rlProgress);
   
   opacityBar=(SeekBar)findViewById(R.id.sbImageOpacity);
   opacityPanel=(RelativeLayout)findViewById(R.id.rlOpacityControlPanel);

   if(com.google.android.gms.PlayServices.hasActionBar())
    getActionBar().hide();

   
   model=app.openedItemView.getSituation();

   if(model!=null)
    bounds=new LatLngBounds(model.projection.getSouthWest(),model.projection.getNorthEast());
   
   // The opacity panel is shown only for a model whose iconResId is positive, and only in
   // portrait.
   if(model!=null && model.iconResId>0 && !MiscUtils.isLandscape(this))
    opacityPanel.setVisibility(View.VISIBLE);
   else
    opacityPanel.setVisibility(View.GONE);

   
   // shift the stored alpha into the seek bar's range
   int progress=app.imageAlpha;
   int max=opacityBar.getMax();
   // For example, with max 100 and imageAlpha 200, progress becomes 200-155=45.
   progress-=255-max;

   opacityBar.setProgress(progress);
   opacityBar.setOnSeekBarChangeListener(new AlphaSeekBarListener(this));
   
   controller=new ImageRenderer(this,model);
   initMap(savedInstanceState);
   
   com.google.android.gms.maps.a_2.a(getApplicationContext());

   // A fresh start requests frames at once. After recreation, the saved frame index is restored
   // instead, and onResume selects it.
   if(savedInstanceState==null)
    loadRadarImages(true);
   else
    selectedIndex=savedInstanceState.getInt("SEL_IMG");
  }
  catch(Exception e)
  {
   app.logException(e);
  }
 }
 
 @Override public void onDestroy() 
 {
  // Removes the ground overlay first, while the map reference is still held; the fields are
  // cleared after that.
  updateOverlay(null);

  app=null;
  model=null;
  releaseViews(parentLayout);
  
  super.onDestroy();
 }
 
 @Override public void onPause() 
 {
  if(model!=null)
  {
   model.removeListener("current_image_changed",imageListener);
   model.removeListener("data_changed",dataListener);
   model.removeListener("update_started",updateStartListener);
   model.removeListener("update_finished",updateFinishListener);
  }
  
  // The animation task is cancelled on pause, and onResume does not restart it.
  if(taskRunning && loadTask!=null)
   loadTask.cancel(true);
  
  super.onPause();
 }

 @Override public void onResume() 
 {
  super.onResume();

  if(model!=null)
  {
   // Each event name here must match the one removed in onPause, or that listener stays attached
   // to the model.
   model.addListener("current_image_changed",imageListener);
   model.addListener("data_changed",dataListener);
   model.addListener("update_started",updateStartListener);
   model.addListener("update_finished",updateFinishListener);
  }
  
  synchronized(lock)
  {
   if(model!=null && model.isDownloading())
   {
    controller.showProgress();
    controller.disableControls();
    progressLayout.setVisibility(View.VISIBLE);
   }
   else
   {
    controller.hideProgress();
    controller.enableControls();
    progressLayout.setVisibility(View.INVISIBLE);
   }
   
   controller.refreshInfo();
   controller.refreshButtons();
  }
  
  // Applies the index restored in onCreate, or 0 on a fresh start, before the automatic load
  // request.
  if(model!=null)
   model.selectFrame(selectedIndex);
  
  loadRadarImages(true);
 }
 
 @Override protected void onSaveInstanceState(Bundle outState) 
 {
  // Saves the current frame index, or 0 when there is no model, for onCreate to restore.
  outState.putInt("SEL_IMG",model!=null?model.getCurrentIndex():0);
  super.onSaveInstanceState(outState);
 }
 
 @Override public void onStop() 
 {
  super.onStop();
 }
}
