/*
 * Watches the device orientation sensor and calls a callback when the reading moves far enough
 * from a stored baseline. register and unregister attach and detach the sensor listener, while
 * start and stop only decide whether arriving readings are processed, so both register and start
 * are needed before callbacks fire. After a reset, the first reading becomes the baseline and
 * fires no callback. A later reading fires the callback when any of its first three values differs
 * from the baseline by more than the mode's threshold, and that reading becomes the new baseline.
 * Errors inside the listener are logged and the reading is dropped.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elvaren.base.util.log.Logger;

public class OrientationWatcher {

    public enum DetectMode {
        NORMAL, FACE
    }

    private SensorManager sensorManager;

    private Sensor sensor;

    private MotionFilter filter = new MotionFilter();

    private OrientationCallback callback;

    private boolean enabled = false;

    private boolean registered = false;

    /**
     * Chooses the threshold in the filter: 20 degrees for FACE, 25 for NORMAL; start sets it back
     * to NORMAL.
     */
    private DetectMode mode = DetectMode.NORMAL;

    public OrientationWatcher(SensorManager sensorManager) {

        this.sensorManager = sensorManager;
        // Stays null when the device has no such sensor, and register then does nothing.
        sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    }

    /**
     * Clears the baseline, so the next reading is stored as the new reference instead of being
     * compared.
     */
    public void onOrientationChanged() {

        if (filter != null) {
            filter.reset();
        }

    }

    public boolean isRegistered() {
        return registered;
    }

    public void start() {

        // Does not clear the baseline, so after stop and start, readings are still compared with
        // the values stored before.
        mode = DetectMode.NORMAL;
        enabled = true;
    }

    public void stop() {

        enabled = false;
    }

    /** Whether readings are taken, between start and stop. */
    public boolean isEnabled() {
        return enabled;
    }

    public void register() {

        if (registered) {
            return;
        }
        try {
            if (sensorManager != null && sensor != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                // The flag is set only once the listener call has gone through, so a repeat
                // register is skipped only after a registration has actually been made.
                registered = true;
            }
        } catch (Exception e) {
            Logger.d("Robin", "Exception : " + e.toString());
            e.printStackTrace();
            registered = false;
        }
    }

    public void unregister() {

        // The flag is cleared even when there is no manager to detach from.
        registered = false;
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(sensorListener);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    private class MotionFilter {

        private final float normalThreshold = 25.0f;

        private final float faceThreshold = 20.0f;

        private boolean initialized = false;

        private float[] lastValues;

        public void storeValues(float[] values) {

            // Readings with fewer than three values keep the old baseline, since the comparison
            // reads indices 0 to 2.
            if (values.length > 2) {
                lastValues = values.clone();
            }

        }

        public void reset() {
            initialized = false;
        }

        /**
         * Returns true only for the first reading after a reset and stores it as the baseline; the
         * listener then skips the comparison for that reading.
         */
        public boolean acceptFirst(float[] values) {

            if (!this.initialized) {
                initialized = true;
                storeValues(values);
                return true;
            } else {
                return false;
            }

        }

        public boolean shouldTrigger(float[] values) {

            if (!initialized) {
                initialized = true;
                return true;
            }

            if (values.length > 2) {
                return exceedsThreshold(values);
            } else {
                return false;
            }

        }

        private boolean exceedsThreshold(float[] values) {

            if (mode == null) {
                return false;
            }

            float threshold = mode == DetectMode.FACE ? faceThreshold : normalThreshold;

            for (int i = 0; i < 3; i++) {

                float max = Math.max(lastValues[i], values[i]);
                float min = Math.min(lastValues[i], values[i]);

                float range = max - min;

                // angles wrap around at 360 degrees
                if ((360.0f - threshold) < range) {
                    // Example with threshold 25: baseline 350 and reading 10 give a range of 340,
                    // which is over 335, so the distance across zero is 360 - 350 + 10 = 20 and
                    // nothing fires; a move from 100 to 130 gives a range of 30 and fires.
                    float distanceOver = 360.0f - max + min;
                    if (distanceOver > threshold) {
                        return true;
                    }
                } else {

                    if (range > threshold) {
                        return true;
                    }

                }

            }

            return false;
        }

    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            try {
                // Readings that arrive while the listener is registered but stopped are dropped
                // without touching the baseline.
                if (!enabled) {
                    return;
                }

                if (filter != null) {
                    if (!filter.acceptFirst(event.values)) {
                        if (filter.shouldTrigger(event.values)) {

                            // The baseline moves only when the callback is due, so a slow drift
                            // adds up until it passes the threshold.
                            filter.storeValues(event.values);
                            if (callback != null) {
                                callback.onOrientationChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("Robin", "Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

            // do nothing here

        }
    };

    public interface OrientationCallback {

        void onOrientationChanged();
    }

}
