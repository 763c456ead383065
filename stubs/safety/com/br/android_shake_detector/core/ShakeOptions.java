// Replacement for the android-shake-detector library's options.
package safety.com.br.android_shake_detector.core;

/**
 * Chained setters for the detector's settings; shakeCount defaults to one.
 */
public class ShakeOptions {
    boolean background;
    int interval;
    int shakeCount = 1;
    float sensibility;

    public ShakeOptions background(boolean background) {
        this.background = background;
        return this;
    }

    public ShakeOptions interval(int interval) {
        this.interval = interval;
        return this;
    }

    public ShakeOptions shakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
        return this;
    }

    public ShakeOptions sensibility(float sensibility) {
        this.sensibility = sensibility;
        return this;
    }
}
