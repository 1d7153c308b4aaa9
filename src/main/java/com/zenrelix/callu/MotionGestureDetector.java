/*
 * Turns accelerometer readings into shake and face-down gestures. Each reading is tagged as
 * shaking when its total acceleration exceeds the threshold, and as face down when its z value is
 * below -9. Tagged readings go into a rolling window kept as a linked list with running counts. A
 * gesture fires only when the window spans at least 250 ms: shake when about three quarters of the
 * samples shake, face down when all do. The window is then cleared, so the next gesture needs a
 * fresh span. start registers with a SensorManager and stop unregisters.
 */
package com.zenrelix.callu;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Gesture recognizer for shake and face-down events, reusing its sample nodes from a pool.
 */
public class MotionGestureDetector implements SensorEventListener {

    public interface GestureListener {
        void onShake();
        void onFlip();
    }

    private static final int NODE_COUNT = 4;
    /**
     * Timestamps are event times in nanoseconds, so the gesture span is 0.25 s and samples become
     * evictable after 0.5 s.
     */
    private static final long SHAKE_SPAN_NANOS = 250_000_000L;
    private static final long EVENT_TTL_NANOS = 500_000_000L;
    private static final float FACE_DOWN_THRESHOLD = -9.0f;

    private final GestureListener listener;
    private final SampleWindow window = new SampleWindow();
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Compared with the acceleration magnitude in m/s². Gravity alone is about 9.8, so a phone at
     * rest stays under 13.
     */
    private int threshold = 13;

    public MotionGestureDetector(GestureListener listener) {
        this.listener = listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Calling it again while registered returns true and does nothing. It returns false when the
     * device has no accelerometer, and the detector then stays unregistered.
     */
    public boolean start(SensorManager manager) {
        if (sensor != null) {
            return true;
        }

        sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager = manager;
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return sensor != null;
    }

    /**
     * Does nothing if start never found a sensor.
     */
    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean shake = isAboveShakeThreshold(event);
        long now = event.timestamp;
        boolean faceDown = isFaceDown(event);
        window.add(now, shake, faceDown);

        // Shake is checked first, so a window that meets both conditions reports only a shake.
        if (window.isShakeSustained()) {
            window.clear();
            listener.onShake();
        } else if (window.isFaceDownSustained()) {
            window.clear();
            listener.onFlip();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No-op
    }

    static class SensorSample {
        long timestamp;
        boolean shaking;
        boolean faceDown;
        SensorSample next;
    }

    /**
     * A LIFO free list chained through next. obtain allocates only when the list is empty, so once
     * warmed up the window reuses nodes.
     */
    static class EventNodePool {
        private SensorSample head;

        SensorSample obtain() {
            SensorSample node = head;
            if (node == null) {
                return new SensorSample();
            }
            head = node.next;
            return node;
        }

        void recycle(SensorSample node) {
            node.next = head;
            head = node;
        }
    }

    static class SampleWindow {
        private final EventNodePool pool = new EventNodePool();
        private SensorSample head;
        private SensorSample tail;
        private int size;
        private int shakeCount;
        private int faceDownCount;

        void add(long timestamp, boolean shaking, boolean faceDown) {
            // Eviction runs before insertion, using the new sample's time minus 0.5 s as the
            // cutoff.
            evictOlderThan(timestamp - EVENT_TTL_NANOS);
            SensorSample sample = pool.obtain();
            sample.timestamp = timestamp;
            sample.shaking = shaking;
            sample.faceDown = faceDown;
            sample.next = null;

            if (tail != null) {
                tail.next = sample;
            }
            tail = sample;
            if (head == null) {
                head = sample;
            }
            size++;
            if (shaking) shakeCount++;
            if (faceDown) faceDownCount++;
        }

        void clear() {
            while (head != null) {
                SensorSample node = head;
                head = node.next;
                pool.recycle(node);
            }
            tail = null;
            size = 0;
            shakeCount = 0;
            faceDownCount = 0;
        }

        boolean isShakeSustained() {
            if (tail == null || head == null) {
                return false;
            }
            long span = tail.timestamp - head.timestamp;
            // Needs half plus a quarter of the count, each rounded down: 8 samples need 4 + 2 = 6,
            // and 7 samples need 3 + 1 = 4.
            return span >= SHAKE_SPAN_NANOS
                    && shakeCount >= (size >> 1) + (size >> 2);
        }

        boolean isFaceDownSustained() {
            if (tail == null || head == null) {
                return false;
            }
            long span = tail.timestamp - head.timestamp;
            // Every sample held must be face down, so one reading above -9 blocks the flip until
            // it is evicted.
            return span >= SHAKE_SPAN_NANOS && faceDownCount >= size;
        }

        // Drops samples older than the cutoff while at least NODE_COUNT samples are held
        void evictOlderThan(long threshold) {
            while (size >= NODE_COUNT && head != null && (threshold - head.timestamp) > 0) {
                SensorSample node = head;
                if (node.shaking) shakeCount--;
                if (node.faceDown) faceDownCount--;
                size--;
                head = node.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(node);
            }
        }
    }

    private boolean isAboveShakeThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Euclidean length of the acceleration vector; 3, 4 and 12 give 13, which is not above the
        // default threshold.
        double magnitude = Math.sqrt((x * x) + (y * y) + (z * z));
        return magnitude > threshold;
    }

    private boolean isFaceDown(SensorEvent event) {
        // A phone lying face down reads close to -9.8 on z.
        return event.values[2] < FACE_DOWN_THRESHOLD;
    }
}
