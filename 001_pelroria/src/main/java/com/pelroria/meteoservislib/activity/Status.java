/*
 * Shows server status: onCreate inflates the layout, keeps its TextView and a new ServerStatus in
 * package fields, and starts a StatusLoadTask given this activity. onStop cancels that task.
 */
package com.pelroria.meteoservislib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelroria.meteoservislib.model.ServerStatus;
import com.pelroria.meteoservislite.R;

public class Status extends Activity 
{
 ServerStatus statusModel;
 TextView statusView;

 private StatusLoadTask statusTask;

 @Override public void onCreate(Bundle savedInstanceState) 
 {
  super.onCreate(savedInstanceState);
  
  setContentView(R.layout.activity_server_status);
  
  statusView=(TextView)findViewById(R.id.tvStatus);
  statusModel=new ServerStatus();
  
  statusTask=new StatusLoadTask(this);
  statusTask.execute();
 }
 
 @Override public void onStop() 
 {
  super.onStop();
  statusTask.cancel(true);
 }
}
