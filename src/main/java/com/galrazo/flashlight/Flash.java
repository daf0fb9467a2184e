/*
 * Keeps one process-wide torch controller. getInstance creates it once and afterwards only swaps
 * in a non-null Activity, whose package manager and context are used for the flash-feature check
 * and error toasts. flashLightOn opens the camera and starts a preview in torch mode, and
 * flashLightOff stops the preview and releases the camera. The isFlashOn flag makes a repeated
 * call to either method do nothing, and both methods are synchronized so their steps on the shared
 * camera do not interleave.
 */
package com.galrazo.flashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.View;
import android.widget.Toast;

/**
 * Single shared torch controller. The latest Activity passed to getInstance is kept and used for
 * every later call.
 */
public class Flash {
	private static Flash instance = null;
	private Activity act;
	private Camera cam;
	private boolean isFlashOn;

	/**
	 * When null is passed, act stays null, and both flash methods read act, so some getInstance
	 * call must have supplied an Activity before they run.
	 */
	protected Flash(Activity act) {
		if (act != null) {
			this.act = act;
		}
	}

	/** Returns a unique instance of the class. */
	public static Flash getInstance(Activity act) {
		if (instance == null) {
			instance = new Flash(act);
		} else if (act != null) {
			instance.act = act;
		}
		return instance;
	}

	/**
	 * Turn ON the flash
	 */
	public synchronized void flashLightOn(View view) {
		if (!isFlashOn) {
			try {
				if (act.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					cam = Camera.open();
					// The flag is set right after open, so if applying torch mode throws, the flag
					// stays true and a later flashLightOff still stops and releases the camera.
					isFlashOn = true;
					Parameters p = cam.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();

				}
			} catch (Exception e) {
				// Failures are only logged and toasted; the flag keeps whatever value it had
				// already reached.
				e.printStackTrace();
				Toast.makeText(act.getBaseContext(),
						"Exception flashLightOn()", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Turn OFF the flash
	 */
	public synchronized void flashLightOff(View view) {
		if (isFlashOn) {
			try {
				if (act.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					isFlashOn = false;
					cam.stopPreview();
					cam.release();
					cam = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(act.getBaseContext(), "Exception flashLightOff",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
