// Replacement for the android-shake-detector library's detector.
package safety.com.br.android_shake_detector.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer after start and calls the callback on every shakeCount-th reading
 * whose force, in units of gravity, exceeds sensibility at least interval ms after the previous
 * counted one.
 */
public class ShakeDetector implements SensorEventListener {
    private final ShakeOptions options;
    private ShakeCallback callback;
    private SensorManager sensorManager;
    private long lastShake;
    private int shakes;

    public ShakeDetector(ShakeOptions options) {
        this.options = options;
    }

    public boolean start(Context context, ShakeCallback callback) {
        this.callback = callback;
        Context owner = options.background ? context.getApplicationContext() : context;
        sensorManager = (SensorManager) owner.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        if (force > options.sensibility && (shakes == 0 || now - lastShake >= options.interval)) {
            lastShake = now;
            if (++shakes % options.shakeCount == 0) {
                callback.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
