/*
 * Fetches the input method manager in onCreate and uses it to show or hide the soft keyboard for a
 * given view.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivity {

	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so the keyboard methods must not be called before onCreate.
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showSoftInput(View v) {
		mInputMethodManager.showSoftInput(v, 0);
	}
	
	public void hideSoftInput(View v) {
		// Uses the view's window token, so any view attached to the window can close the keyboard.
		mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

}
