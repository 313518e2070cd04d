/*
 * Screen with no state or logic: it only inflates the pleasedonate layout, whose text the MENU
 * test checks.
 */
package com.telrivia.android.sdcardbooster;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks the user to donate. Opened by MENU on the settings screen and by the activator.
 */
public class SDCardBoosterPleaseDonate extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pleasedonate);
	}
}
