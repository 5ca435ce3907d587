/*
 * Copies the place, weather and password settings from preferences into AppConstants. Without a
 * password it opens MainActivity at once and closes. With one, it shows PasswordFragment in a
 * FrameLayout built in code and waits for passwordStatus.
 */
package com.soltador.adil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.soltador.adil.fragments.PasswordFragment;
import com.soltador.adil.util.CommonPref;
import com.soltador.journal.diary.adilfree.R;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends FragmentActivity implements PasswordFragment.OnPasswordEntered{
	private PasswordFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		
		AppConstants.SHOW_PLACE = CommonPref.getBoolean(this, "SHOW_PLACE", true);
		AppConstants.SHOW_WEATHER = CommonPref.getBoolean(this, "SHOW_WEATHER", true);
		
		// Any stored unit other than "C" means Fahrenheit.
		AppConstants.WEATHER_UNIT = CommonPref.getSharedPref(this).getString("WEATHER_UNIT", "C").equals("C")?  AppConstants.WeatherUnit.CELSIUS: AppConstants.WeatherUnit.FARENHEIT;
	
		
		AppConstants.IS_PASSWORD_PROTECTED = CommonPref.getBoolean(this, "IS_PASSWORD_PROTECTED", false);
		if(AppConstants.IS_PASSWORD_PROTECTED){
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setId(R.id.password_layout);
			setContentView(frameLayout);
			
			// After recreation the manager's fragment stored under TAG is reused; state and
			// listener are set again either way.
			if(savedInstanceState == null){
				fragment = new PasswordFragment();
			}else {
				fragment = (PasswordFragment) getSupportFragmentManager().findFragmentByTag(PasswordFragment.TAG);
			}
			fragment.setState(PasswordFragment.State.SECURITY);
			fragment.setOnPasswordEntered(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.password_layout, fragment,PasswordFragment.TAG ).commit();
			
		}else{
			startMainActivity();
		}
		
	}
	private void startMainActivity() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void passwordStatus(boolean success,boolean passwordProtected) {
		// A failed entry leaves the password screen up.
		if(success){
			startMainActivity();
		}
		
	}
}
