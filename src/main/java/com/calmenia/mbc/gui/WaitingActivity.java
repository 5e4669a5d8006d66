package com.calmenia.mbc.gui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with no extras only so that the caller is paused and its onResume refreshes it; closes at once.
 */
public class WaitingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
