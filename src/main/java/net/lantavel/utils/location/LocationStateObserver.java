package net.lantavel.utils.location;

/**
 * Told by AdvancedLocationManager when the device's location service is switched off or on.
 */
public interface LocationStateObserver {
    /**
     * Called when the location service is switched off, and onLocationEnabled when it is switched
     * on again.
     */
    void onLocationDisabled();

    void onLocationEnabled();
}
