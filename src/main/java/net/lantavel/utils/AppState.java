package net.lantavel.utils;

/**
 * Process-wide flags set where data changes and read (then cleared) by the screens that show it,
 * so they reload when next resumed.
 */
public class AppState {
    /**
     * Static fields, so both flags are lost when the process restarts.
     */
    public static boolean membershipChange = false;
    public static boolean offersChange = false;
}
