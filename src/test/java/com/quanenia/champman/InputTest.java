/*
 * Feeds touch, key, trackball and sensor events to the GL view and checks the engine calls they
 * print. Each test starts from an 800x480 surface, so touches are scaled to a 960x620 virtual
 * screen: x by 1.2 and y by 620/480, with the fraction dropped. Engine press ids are taken on a
 * press and freed again on release or cancel. Whether a move is passed on depends on a frame
 * having run since the press.
 */
package com.quanenia.champman;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	private DemoActivity m_activity;
	private DemoGLSurfaceView m_view;
	private DemoRenderer m_renderer;

	@Before
	public void setUp()
	{
		// The accelerometer is added before launch, so it is already present when the activity
		// starts.
		shadowOf((SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		m_activity = Host.launch().get();
		m_view = (DemoGLSurfaceView) m_activity.mGLView;
		m_renderer = Host.surface(m_activity, 800, 480);
		// Cleared so that calls made during launch and surface setup cannot match later checks.
		Host.clearEngine();
	}

	/** A touch event with pointers 0, 1, ... at the given x, y pairs. */
	private static MotionEvent touch(int action, int... xy)
	{
		// Values are taken in x, y pairs, so an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAreMappedToTheVirtualScreenAndTracked()
	{
		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 240));
		// 400, 240 scales to 480, 310 (400 × 1.2 and 240 × 620 / 480). A first press has no
		// previous point, shown as -1, -1, and its last pair repeats the press point.
		assertTrue(Host.engineSaw("nativeProjectSetPress(0, 480, 310, -1, -1, 480, 310)"));

		m_view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 410, 250));
		// A move arriving before any frame has run since the press is not sent. After a frame, the
		// same move goes through, with 410, 250 mapped to 492, 322.
		assertFalse("a move in the press's frame is skipped", Host.engineSaw("nativeProjectSetPress(0, 492"));
		m_renderer.onDrawFrame(null);
		m_view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 410, 250));
		assertTrue(Host.engineSaw("nativeProjectSetPress(0, 492, 322, 480, 310, 480, 310)"));

		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this down is for pointer 1
		// at 100, 100, which maps to 120, 129 (129.17 truncated).
		m_view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 410, 250, 100, 100));
		assertTrue(Host.engineSaw("nativeProjectSetPress(1, 120, 129, -1, -1, 120, 129)"));

		// With no index bits set, this up is for pointer 0, so id 0 is released at its last mapped
		// point.
		m_view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 410, 250, 100, 100));
		assertTrue(Host.engineSaw("nativeProjectReleasePress(0, 492, 322)"));

		m_view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 200, 200, 100, 100));
		// A new down on pointer 0 takes id 0 again because the release freed it.
		assertTrue("id 0 is free again", Host.engineSaw("nativeProjectSetPress(0, 240, 258, -1, -1, 240, 258)"));

		m_view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 200, 200, 100, 100));
		assertTrue(Host.engineSaw("nativeProjectReleasePress(1, 120, 129)"));
	}

	@Test
	public void smallScreensUseTheSmallVirtualScreen()
	{
		// A 240x160 surface scales by 2 on both axes, which makes the virtual screen 480x320.
		m_renderer.onSurfaceChanged(null, 240, 160);
		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 80));
		assertTrue(Host.engineSaw("nativeProjectSetPress(0, 200, 160, -1, -1, 200, 160)"));
	}

	@Test
	public void touchesOutsideTheScreenAreDroppedAndCancelReleasesAll()
	{
		// An x of 900 lies past the 800-wide surface, so no press is sent.
		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 900, 100));
		assertFalse(Host.engineSaw("nativeProjectSetPress("));

		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 240));
		m_view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 240, 100, 100));
		// Cancel releases every held press; afterwards a new down gets id 0 again.
		m_view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 400, 240, 100, 100));
		assertTrue(Host.engineSaw("nativeProjectReleasePress(0, 480, 310)"));
		assertTrue(Host.engineSaw("nativeProjectReleasePress(1, 120, 129)"));

		Host.clearEngine();
		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 240));
		assertTrue("every slot is free again", Host.engineSaw("nativeProjectSetPress(0, 480, 310"));
	}

	@Test
	public void aReleaseIsSentWhileTheScreenIsOffset()
	{
		// The offset is removed before scaling: (440 − 40) × 1.2 puts the release at 480.
		m_renderer.m_screenoffx = 40;
		m_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 440, 240));
		m_view.onTouchEvent(touch(MotionEvent.ACTION_UP, 440, 240));
		assertTrue(Host.engineSaw("nativeProjectReleasePress(0, 480, 310)"));
	}

	@Test
	public void keysReachTheEngineOncePerPress()
	{
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I);
		assertTrue(m_view.onKeyDown(KeyEvent.KEYCODE_I, press));
		assertTrue(Host.engineSaw("nativeProjectKey(0, 1)"));
		Host.clearEngine();
		m_view.onKeyDown(KeyEvent.KEYCODE_I, KeyEvent.changeTimeRepeat(press, 0, 1));
		assertFalse(Host.engineSaw("nativeProjectKey("));
		assertTrue(m_view.onKeyUp(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I)));
		assertTrue(Host.engineSaw("nativeProjectKey(0, 0)"));

		Host.clearEngine();
		// Z is consumed without reaching the engine, while volume up is reported as not handled.
		assertTrue(m_view.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
		assertFalse(m_view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(Host.engineSaw("nativeProjectKey("));
	}

	@Test
	public void backGoesToTheBackgroundWhenTheEngineLeavesIt()
	{
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Checked first, so the key 3 seen later can only come from the non-repeated press.
		m_view.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
		assertFalse("a repeated back is ignored", Host.engineSaw("nativeProjectKey(3, 1)"));

		m_view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(Host.engineSaw("nativeProjectKey(3, 1)"));
		assertTrue(shadowOf(m_activity).isTaskMovedToBack());
	}

	@Test
	public void trackballAndAccelerometerReachTheEngine()
	{
		m_view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1.5f, -2f, 0));
		assertTrue(Host.engineSaw("nativeProjectTrackball(1.5, -2)"));

		SensorManager sensors = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 10f, 0f, -5f }).build());
		// Each axis is divided by −10, so 10, 0, −5 become −1, −0, 0.5.
		assertTrue(Host.engineSaw("nativeProjectSetAcceleration(-1, -0, 0.5)"));
	}
}
