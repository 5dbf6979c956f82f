/*
 * Reports shakes from accelerometer readings to one ShakeListener. start registers sensorListener
 * on the default accelerometer at the fastest rate; each reading at least 70 ms after the last
 * accepted one is compared with that reading, and a large enough change per millisecond calls
 * onShake. stop unregisters and releases the sensor, listener and context.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector {
	private Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private ShakeListener shakeListener;

	/**
	 * State of the last accepted reading, all zero at first, so the first reading's huge elapsed
	 * time yields a speed near zero.
	 */
	private long lastShakeTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long time = System.currentTimeMillis();
			long elapsedTime = time - lastShakeTime;

			// ignore events less than 70 milliseconds apart
			if (elapsedTime < 70) {
				return;
			}
			lastShakeTime = time;

			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			// Speed = shake value / elapsed time
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			double shakeValue = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

			// Change per millisecond is scaled by 10000 and compared with 3500, so a shake needs a
			// change of at least 0.35 per ms: after 70 ms a change of 24.5 triggers, one of 20
			// does not.
			double speed = shakeValue / elapsedTime;

			double shakeLimit = 3500;
			speed = speed * 10000;
			if (shakeListener != null && speed >= shakeLimit) {
				shakeListener.onShake();
			}
		}
	};

	public ShakeDetector(Context context) {
		this.context = context;
	}

	public void start() {
		// Registration happens only while sensorManager is null, so repeated start calls add no
		// second registration.
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sensorManager != null) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if(sensor != null) {
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
			sensor = null;
			// The listener is dropped too, so setOnShakeListener must be called again to receive
			// shakes.
			shakeListener = null;
			context = null;
		}
	}

	public void setOnShakeListener(ShakeListener listener) {
		shakeListener = listener;
	}

	public interface ShakeListener {
		void onShake();
	}
}
