/*
 * Loads five button images from one Activity and pairs each flash action with the image that
 * matches it. Any thread can call the public methods: each posts a Runnable to that Activity's UI
 * thread, which switches the shared Flash controller and then sets the image on the given view.
 * The single instance is rebuilt whenever getInstance receives a different Activity, and that
 * rebuild also hands the new Activity to Flash.
 */
package com.galrazo.flashlight;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImagesDrawable {
	private Activity act;
	private Flash flash;
	private static ImagesDrawable instance = null;

	private Drawable flashOn;
	private Drawable flashOff;
	private Drawable sosOn;
	private Drawable sosOff;
	private Drawable sosOnButtOff;

	/**
	 * Images are loaded from the resources of the Activity given.
	 */
	protected ImagesDrawable(Activity act) {
		this.act = act;
		flashOn = act.getResources().getDrawable(R.drawable.ic_flash_on);
		flashOff = act.getResources().getDrawable(R.drawable.ic_off);
		sosOn = act.getResources().getDrawable(R.drawable.ic_sos_on);
		sosOff = act.getResources().getDrawable(R.drawable.ic_sos_on_light_off);
		sosOnButtOff = act.getResources().getDrawable(
				R.drawable.ic_sos_on_but_off);

		// Also makes Flash use this Activity for its feature checks and toasts.
		flash = Flash.getInstance(act);
	}

	public static ImagesDrawable getInstance(Activity act) {
		// Activities are compared by identity, so a new Activity reloads the drawables from its
		// own resources, while the same one reuses the cached instance.
		if (instance == null || instance.act != act) {
			instance = new ImagesDrawable(act);
		}
		return instance;
	}

	public void flashOnAndRightButtonOn(final ImageView view) {
		// Posted work runs on the UI thread in the order it was posted, so successive calls from
		// the worker loop are applied in sequence even though the caller does not wait for them.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				flash.flashLightOn(view);
				// SosRunnable calls this at the start of each SOS pulse, and
				// flashOffAndRightButtonOn for each gap between pulses.
				view.setImageDrawable(sosOn);

			}
		});
	}

	public void flashOffAndRightButtonOn(final ImageView view) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				flash.flashLightOff(view);
				view.setImageDrawable(sosOff);

			}
		});
	}

	public void flashAndImageLeftButtonOn(final ImageView view) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				flash.flashLightOn(view);
				view.setImageDrawable(flashOn);

			}
		});
	}

	public void flashAndImageLeftButtonOff(final ImageView view) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				flash.flashLightOff(view);
				view.setImageDrawable(flashOff);
			}
		});
	}

	/**
	 * SosRunnable calls this every 100 ms while SOS mode is selected but the switch is off.
	 */
	public void flashOffAndSosOnButtonOff(final ImageView view) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				flash.flashLightOff(view);
				view.setImageDrawable(sosOnButtOff);
			}
		});
	}

}
