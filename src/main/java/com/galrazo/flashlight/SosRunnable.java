/*
 * Runs the flashlight's worker loop on its own thread, polling two volatile flags that the touch
 * handler flips: isOn, the light switch, and isSosMode. In plain mode it reapplies the on or off
 * state every 100 ms. With SOS mode on and the switch on, it plays three short pulses and then
 * three long ones, each followed by a gap. Every change goes through ImagesDrawable, which applies
 * it on the UI thread. stopThread clears runner, and the loop exits after its current pass and
 * switches the light off.
 */
package com.galrazo.flashlight;

import android.app.Activity;
import android.widget.ImageView;

public class SosRunnable implements Runnable {
	private ImageView view;

	private ImagesDrawable images;

	/**
	 * Milliseconds: a short pulse stays lit 400, a long one 1500, and each gap lasts 200.
	 */
	private static int TIME_ON_SHORT = 400;
	private static int TIME_ON_LONG = 1500;
	private static int TIME_OFF = 200;

	/**
	 * Volatile so that writes from the UI thread reach the worker loop without locking.
	 */
	private volatile boolean runner = true;

	private volatile boolean isOn = false;
	private volatile boolean isSosMode = false;

	public SosRunnable(Activity act, ImageView controlsView) {
		super();
		view = controlsView;
		images = ImagesDrawable.getInstance(act);
	}

	private void threeShortPulses() {
		shortPulseOn();
		pulseOff();

		shortPulseOn();
		pulseOff();

		shortPulseOn();
		pulseOff();
	}

	private void shortPulseOn() {
		// Each pulse step rechecks both flags, so after a change the rest of the current sequence
		// falls through without touching the light.
		if (isSosMode && isOn) {
			images.flashOnAndRightButtonOn(view);
			sleepWhileSosOn(TIME_ON_SHORT);

		}
	}

	private void longPulseOn() {
		if (isSosMode && isOn) {
			images.flashOnAndRightButtonOn(view);
			sleepWhileSosOn(TIME_ON_LONG);
		}
	}

	private void pulseOff() {
		if (isSosMode && isOn) {
			images.flashOffAndRightButtonOn(view);
			sleepWhileSosOn(TIME_OFF);
		}
	}

	// Sleeps in small steps so that a mode change interrupts the wait early.
	private void sleepWhileSosOn(int time) {
		// The wait is split into steps of time/100 ms, with the flags rechecked before each step.
		// For 400, step is 4, and incrementValue runs 4, 8 … 400, giving 100 sleeps; for 1500 each
		// sleep is 15 ms.
		int step = time / 100;
		int incrementValue = step;
		while (incrementValue <= time && (isSosMode && isOn)) {
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			incrementValue += step;
		}
	}

	@Override
	public void run() {
		while (runner) {
			// SOS is selected but the switch is off, so the light is held off with the idle SOS
			// image.
			if (isSosMode && !isOn) {
				images.flashOffAndSosOnButtonOff(view);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			if (isSosMode && isOn) {
				threeShortPulses();

				longPulseOn();
				pulseOff();

				longPulseOn();
				pulseOff();

				longPulseOn();
				pulseOff();
			}
			if (!isSosMode) {
				// The current state is resent on every pass; Flash ignores it when isFlashOn
				// already matches.
				if (isOn) {
					images.flashAndImageLeftButtonOn(view);
				} else {

					images.flashAndImageLeftButtonOff(view);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The loop has ended: the light goes off and the camera is released.
		images.flashAndImageLeftButtonOff(view);
	}

	public void setSosMode(boolean isSosMode) {

		this.isSosMode = isSosMode;
	}

	public boolean getSosMode() {
		return isSosMode;
	}

	/**
	 * Called from the touch handler; the worker sees the new value at its next flag check.
	 */
	public void setButtonOnOrOff(boolean isButtonOn) {
		this.isOn = isButtonOn;
	}

	public boolean isButtonOnOrOff() {
		return isOn;
	}

	/**
	 * The thread is not interrupted. With SOS on, the current pass may run the full sequence of 3
	 * × 600 + 3 × 1700 = 6900 ms before the loop ends.
	 */
	public void stopThread() {
		runner = false;
	}
}
