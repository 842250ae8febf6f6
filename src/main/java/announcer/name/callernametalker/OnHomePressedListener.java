package announcer.name.callernametalker;

/**
 * Told by HomeWatcher when the home key is pressed or held.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
