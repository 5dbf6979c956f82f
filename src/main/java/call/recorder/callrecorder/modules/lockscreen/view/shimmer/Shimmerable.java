package call.recorder.callrecorder.modules.lockscreen.view.shimmer;

/**
 * A view whose text can shimmer: a light band sweeps across it while an animator moves the
 * view's gradient position (setGradientX).
 */
public interface Shimmerable {
    void setShimmering(boolean isShimmering);

    boolean isShimmering();

    /**
     * The callback hears when the view has its size, so an animator can be set up with it.
     */
    void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback callback);
}
