/*
 * Drives the flashlight app end to end under Robolectric, checking each result through the
 * drawable shown in imageView1, the camera that Flash holds and the media players created.
 * setUpHost prepares the host before each test: it gives the two sounds media info, collects every
 * created player shadow in players, reports a flash and adds an orientation sensor. Each test
 * calls start, which fills controller and image, and ends with destroy, which waits for the worker
 * thread to end. The worker changes state apart from the tap, so every check after a tap goes
 * through waitFor, which drains the main looper and polls until the state holds.
 */
package com.galrazo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts FullscreenActivity from the launcher intent, as a phone's launcher would, and drives each
 * job of the app through taps on imageView1. Robolectric is the host: the test gives it the
 * flash, the orientation sensor and the sound files' media info that a phone would have.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
	/**
	 * Filled by the create listener from setUpHost, with one shadow for each MediaPlayer the
	 * activity builds; soundStarted and the no-sound check search it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<FullscreenActivity> controller;
	private ImageView image;

	@Before
	public void setUpHost() {
		// Each sound resource is keyed by its android.resource URI, package name then resource id,
		// and gets a 100 ms duration with no preparation delay.
		for (int raw : new int[] { R.raw.ic_on_off, R.raw.ic_sos }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + raw),
					new MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH, true);
		// The orientation sensor is needed so that the activity has something to register with,
		// which hasListener then checks.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	@Test
	public void startsFromTheLauncherIntent() {
		start();
		FullscreenActivity activity = controller.get();
		assertFalse(activity.getActionBar().isShowing());
		// The AND keeps only the FULLSCREEN bit of the decor view's system UI flags, so other
		// flags don't affect the check.
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.ic_off, shown());
		assertTrue(workerRunning());
		assertTrue(shadowOf(sensorManager()).hasListener(activity));
		destroy();
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void lightTapTurnsTheTorchOnAndOff() {
		start();
		// Mid-width at 7/12 of the height is the light button: on a view 1200 pixels high that is
		// y 700, just below the middle.
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		assertTrue(soundStarted(R.raw.ic_on_off));
		waitFor(() -> shown() == R.drawable.ic_flash_on);
		assertTrue(torchOn());
		// The reference is kept because camera() returns null once Flash lets the camera go.
		Camera cam = camera();

		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_off);
		assertFalse(shadowOf(cam).isPreviewing());
		assertTrue(shadowOf(cam).isReleased());

		// A camera that another app holds at the tap is opened once it is free.
		BusyCamera.busy = true;
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_flash_on);
		// The drawable already shows the light as on while no camera is held, because open threw.
		assertNull(camera());
		BusyCamera.busy = false;
		// No second tap follows, so the torch coming on shows that the open is retried once the
		// camera is free.
		waitFor(FullscreenActivityTest::torchOn);
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_off);
		destroy();
	}

	@Test
	public void sosModeFlashesShortThenLongPulses() {
		start();
		// The first row of the SOS strip.
		tap(image.getWidth() / 2, image.getHeight() - image.getHeight() / 3);
		assertTrue(soundStarted(R.raw.ic_sos));
		waitFor(() -> shown() == R.drawable.ic_sos_on_but_off);
		assertNull(camera());

		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		List<Long> lit = new ArrayList<>();
		long litSince = 0;
		// Each pass waits for the next drawable change: ic_sos_on starts a pulse timer and
		// ic_sos_on_light_off ends it, so lit gathers four pulse lengths in nanoseconds.
		while (lit.size() < 4) {
			int before = shown();
			waitFor(() -> shown() != before);
			if (shown() == R.drawable.ic_sos_on) {
				assertTrue(torchOn());
				litSince = System.nanoTime();
			} else {
				assertEquals(R.drawable.ic_sos_on_light_off, shown());
				assertNull(camera());
				lit.add(System.nanoTime() - litSince);
			}
		}
		// S is three short flashes and O opens with a long one, so the fourth pulse must exceed
		// twice the longest of the first three; for example 200 ms pulses then one of 600 ms pass.
		assertTrue("short pulses then a long one: " + lit, lit.get(3) > 2 * Math.max(
				lit.get(0), Math.max(lit.get(1), lit.get(2))));

		// Three quarters of the height, y 900 on a 1200-pixel view, leaves SOS for the steady
		// light.
		tap(image.getWidth() / 2, image.getHeight() * 3 / 4);
		waitFor(() -> shown() == R.drawable.ic_flash_on && torchOn());
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_off);
		destroy();
	}

	@Test
	public void checkedMistakesChangeNoCamera() {
		start();
		// Either side of the central band, above mid-height and in the last seventh.
		tap(image.getWidth() / 2 - 30, image.getHeight() * 7 / 12);
		tap(image.getWidth() / 2 + 30, image.getHeight() * 7 / 12);
		tap(image.getWidth() / 2, image.getHeight() / 3);
		// Height minus an eighth is 7/8 of the height, y 1050 on a 1200-pixel view, past the 6/7
		// mark at about 1029.
		tap(image.getWidth() / 2, image.getHeight() - image.getHeight() / 8);
		// No player started, which shows that all four taps were ignored.
		assertTrue(players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

		// A device without a flash: the images change, but no camera is opened.
		shadowOf(controller.get().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH, false);
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_flash_on);
		assertNull(camera());
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(() -> shown() == R.drawable.ic_off);
		destroy();
	}

	@Test
	public void pauseAndResumeMoveTheOrientationListener() {
		start();
		FullscreenActivity activity = controller.get();
		controller.pause();
		assertFalse(shadowOf(sensorManager()).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensorManager()).hasListener(activity));

		// Ending the activity with the light on releases the camera.
		tap(image.getWidth() / 2, image.getHeight() * 7 / 12);
		waitFor(FullscreenActivityTest::torchOn);
		Camera cam = camera();
		destroy();
		// The release can come after destroy returns, so the test waits until Flash no longer
		// holds the camera.
		waitFor(() -> camera() == null);
		assertTrue(shadowOf(cam).isReleased());
	}

	/** The host's camera, which throws on open while another app holds it. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Static, so the static open below can read it; the test that sets it clears it again
		 * before ending.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open() {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// When the camera is free, opening falls through to ShadowCamera's own open.
			return ShadowCamera.open();
		}
	}

	/** Starts the activity that the package's launch intent names. */
	private void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galrazo.flashlight");
		// Checks that the launcher intent named in the manifest resolves to this activity.
		assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
		image = controller.get().findViewById(R.id.imageView1);
		// Layout must give the view a size first, since every tap position is worked out from its
		// width and height.
		waitFor(() -> image.getHeight() > 0);
	}

	/** Ends the activity and waits until its worker thread has ended. */
	private void destroy() {
		// The calls follow the lifecycle order, so onPause runs before onStop and onDestroy.
		controller.pause().stop().destroy();
		waitFor(() -> !workerRunning());
	}

	/** One ACTION_DOWN, as a phone sends when the view does not consume it. */
	private void tap(float x, float y) {
		// Down time and event time are both 0, with no meta state; no ACTION_UP follows.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		image.dispatchTouchEvent(down);
		down.recycle();
	}

	/** Runs what the worker thread posts until the state holds, for ten seconds at most. */
	private static void waitFor(BooleanSupplier state) {
		// The deadline is ten seconds, written in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		do {
			// Runs every task posted to the main looper so far, so updates from the worker reach
			// the views before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (state.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives the worker thread time to go on between checks.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.nanoTime() < end);
		throw new AssertionError("state not reached in time");
	}

	private int shown() {
		// Gives the resource id that the shown drawable was made from, for comparison with
		// R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private boolean soundStarted(int raw) {
		return players.stream().anyMatch(p -> p.getSourceResId() == raw
				&& p.getState() == ShadowMediaPlayer.State.STARTED);
	}

	/** The camera that Flash holds open, or null. */
	private static Camera camera() {
		try {
			// Reads the private cam field of the instance that getInstance(null) returns; a
			// renamed field fails the test as an AssertionError.
			Field cam = Flash.class.getDeclaredField("cam");
			cam.setAccessible(true);
			return (Camera) cam.get(Flash.getInstance(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean torchOn() {
		Camera cam = camera();
		// The torch counts as on only when a camera is held, its preview runs and its flash mode
		// is TORCH.
		return cam != null && shadowOf(cam).isPreviewing() && Camera.Parameters.FLASH_MODE_TORCH
				.equals(cam.getParameters().getFlashMode());
	}

	private static boolean workerRunning() {
		// Searches the stack frames of every live thread for one whose class name exactly matches
		// SosRunnable.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(SosRunnable.class.getName()));
	}

	private static SensorManager sensorManager() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}
}
