/*
 * Shows the about screen, with the application's logo resource as the icon and a version line
 * built from the application's appVersion.
 */
package com.pelroria.meteoservislib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

public class AboutPage extends Activity
{
	// activity callbacks
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_about );

		
		final ImageView iconView = (ImageView) findViewById( R.id.ivIcon );
		iconView.setImageResource( MeteoservisApplication.logoResId );
		
		// The label is fixed text, so an appVersion of 2.1 shows "Verze: 2.1".
		final String versionString = "Verze: " + MeteoservisApplication.appVersion;
		final TextView versionView = (TextView) findViewById( R.id.tvVersion );
		versionView.setText( versionString );
	}
	
}
