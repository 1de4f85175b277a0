package net.lantavel;

import android.content.Context;
import android.content.Intent;

import net.lantavel.Activities.YoutubeChannelActivity;

/**
 * The drawer actions of this build, found by MainActivity through reflection: the video channel
 * entry. Every other action is left to MainActivity.
 */
public class FlavourActions {

    /**
     * Returns true when the action was this build's own and has run.
     */
    public static boolean execute(String action, Context context) {
        // action must not be null, since equals is called on it. MainActivity finds these methods
        // by reflection, so their names and parameter types must stay as they are.
        if (action.equals(context.getString(R.string.drawer_action_youtube))) {
            context.startActivity(new Intent(context, YoutubeChannelActivity.class));
            return true;
        }
        return false;
    }

    /**
     * This build shows every drawer item, whatever the account.
     */
    public static boolean shouldDisplayMenuItem(String action, Object data, Context context) {
        return true;
    }
}
