package net.lantavel.observer;

/**
 * Implemented by an activity whose toolbar shows the help and filter buttons; the screens inside
 * it tell it which of the two fit what is shown.
 */
public interface ToolbarChangeHandler {
    /**
     * Every call gives both flags, so each screen states both buttons.
     */
    void triggerToolbarUpdate(boolean showInfo, boolean showFilter);
}
