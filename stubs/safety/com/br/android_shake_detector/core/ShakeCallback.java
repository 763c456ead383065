// Replacement for the android-shake-detector library, which no registry here serves.
package safety.com.br.android_shake_detector.core;

public interface ShakeCallback {
    void onShake();
}
