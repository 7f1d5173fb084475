package com.pelroria.meteoservislib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.fragment.SettingsFragment;

/**
 * The settings screen (menu Nastavení): shows SettingsFragment as its whole content.
 */
public class AppPreferences extends FragmentActivity
{
	// activity callbacks
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// On recreation this restores the saved fragment, which is why the null check below adds
		// no second one.
		super.onCreate( savedInstanceState );
		// A recreated activity gets its fragment back from the saved state.
		if( savedInstanceState == null )
			getSupportFragmentManager().beginTransaction()
				.replace( android.R.id.content, new SettingsFragment() )
				.commit();
	}
}
