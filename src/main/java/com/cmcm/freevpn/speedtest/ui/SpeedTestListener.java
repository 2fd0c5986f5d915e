/*
 * Callbacks a speed test view exposes: a progress percent, a scanning flag and a nested
 * StateListener. The StateListener gets a start event, then each SpeedSample, then a finish event.
 */
package com.cmcm.freevpn.speedtest.ui;

public interface SpeedTestListener {
    void onProgress(float percent);

    void setStateListener(SpeedTestListener.StateListener listener);

    void setScanning(boolean scanning);

    interface StateListener {
        void onStart();

        void onSample(SpeedSample sample);

        void onFinish();
    }

    final class SpeedSample {
        public int id;
        public float speed;
        public float minSpeed;
        public float maxSpeed;

        public SpeedSample(int id, float speed, float min, float max) {
            this.id = id;
            this.speed = speed;
            this.minSpeed = min;
            this.maxSpeed = max;
        }

        /**
         * Builds a new SpeedSample from the four fields instead of calling super.clone.
         * SpeedSample does not implement Cloneable, so Object.clone would throw
         * CloneNotSupportedException.
         */
        @Override
        public final Object clone() {
            return new SpeedSample(id, speed, minSpeed, maxSpeed);
        }
    }
}
