package com.galrazo.flashlight;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class FullscreenActivity extends Activity implements SensorEventListener{

	private SosRunnable sosRunnable;

	private SensorManager mSensorManager;

	private float currentDegree = 0f;
	
	private MediaPlayer mpOnOff;
	private MediaPlayer mpOnOffSos;
	boolean onLight = true;
	boolean onSos = true;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the status bar.
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		setContentView(R.layout.activity_fullscreen);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Sounds for the on/off and SOS buttons, and the thread driving the flash.
		mpOnOff = MediaPlayer.create(this, R.raw.ic_on_off);
		mpOnOffSos = MediaPlayer.create(this, R.raw.ic_sos);
		ImageView controlsView = findViewById(R.id.imageView1);
		// The SOS loop runs on its own thread for the life of the activity, and onDestroy ends it.
		sosRunnable = new SosRunnable(this, controlsView);
		new Thread(sosRunnable).start();
		controlsView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touches in a 50 px wide band around the horizontal centre count.
				if (event.getX() < v.getWidth() / 2 + 25
						&& event.getX() > v.getWidth() / 2 - 25) {

					// Vertically the active strip runs from mid-height to one seventh above the
					// bottom. Its upper part toggles the light and its lower third toggles SOS
					// mode. For a height of 700, the light toggle covers 351 to 466 and the SOS
					// toggle covers 467 to 600.
					if (event.getY() > v.getHeight() / 2
							&& event.getY() < v.getHeight() - v.getHeight() / 7) {
						if (event.getY() < v.getHeight() - v.getHeight() / 3) {
							sosRunnable.setButtonOnOrOff(!sosRunnable
									.isButtonOnOrOff());
							mpOnOff.start();
						}
						if (event.getY() >= v.getHeight() - v.getHeight() / 3)
						{
							sosRunnable.setSosMode(!sosRunnable.getSosMode());
							mpOnOffSos.start();
						}

					}
				}

				// The event is never consumed, so the view's own touch handling still runs.
				return false;
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// for the system's orientation sensor registered listeners
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// to stop the listener and save battery
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the worker loop exit after its current pass and turn the light off, and frees the sounds.
		sosRunnable.stopThread();
		mpOnOff.release();
		mpOnOffSos.release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
