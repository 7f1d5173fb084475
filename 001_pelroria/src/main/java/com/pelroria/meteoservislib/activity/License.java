/*
 * Shows a license message picked by the MESSAGE_ID intent extra and leaves to the home screen when
 * closed or on back. An invalid license shows the not-valid text, with the app name filled in, and
 * the package signature as linkified text. An old license shows its own message and hides that
 * signature view.
 */
package com.pelroria.meteoservislib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

public class License extends Activity
{
	/**
	 * Compared with the MESSAGE_ID extra. Any other value, including the default 0, leaves the
	 * message empty and the signature view shown.
	 */
	public static int MESSAGE_LICENSE_INVALID = 1;
	public static int MESSAGE_LICENSE_OLD = 2;

	// helper methods
	final void exitToHome()
	{
		// Finishes this screen, then brings up the home screen with a home-category main intent in
		// a new task.
		finish();
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
	
	// activity callbacks
	@Override
	public void onBackPressed()
	{
		exitToHome();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_license );
			
		final TextView messageView = (TextView) findViewById(R.id.tvMessage);
		final TextView licenseInfoView2 = (TextView) findViewById(R.id.tvMarketLink);
		final TextView licenseInfoView1 = (TextView) findViewById(R.id.tvInfo);
		// Every link pattern Linkify knows in the info text becomes clickable.
		Linkify.addLinks( licenseInfoView1, Linkify.ALL );
		
		final Intent intent = getIntent();
		if( intent != null )
		{
			final int messageId = intent.getIntExtra("MESSAGE_ID", 0);
			
			String message = "";
			if( messageId == MESSAGE_LICENSE_INVALID )
			{
				message = getResources().getString( R.string.lbl_app_license_not_valid );
				// The resource is a format pattern whose placeholder takes the app name.
				message = String.format( message, getResources().getString( R.string.app_name) );
				
				final MeteoservisApplication app = (MeteoservisApplication) getApplication();
				licenseInfoView2.setText( app.getPackageSignature() );
				Linkify.addLinks( licenseInfoView2, Linkify.ALL);
			} 
			else if( messageId == MESSAGE_LICENSE_OLD )
			{
				message = getResources().getString( R.string.lbl_app_license_old );
				licenseInfoView2.setVisibility( View.GONE );
			}
			
			messageView.setText( message );
		}
		
		final Button closeButton = (Button) findViewById( R.id.btnClose );
		closeButton.setOnClickListener( new LicenseClickListener(this) );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
