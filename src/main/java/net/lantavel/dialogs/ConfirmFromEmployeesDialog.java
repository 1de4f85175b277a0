/*
 * Builds and shows a plain Dialog from a static call and wires cancel and confirm handlers over
 * the inflated layout; no state outlives the handlers' closures. Confirm trims the entered code,
 * picks an action code from the offer and sends a generic action built from the offer, passing the
 * staff code as a separate argument. The confirm button is disabled while the request runs and
 * enabled again on failure, which stops double submits; cancel stays usable. On success the
 * offers-changed flag in AppState is set, the dialog closes, a toast shows, and then the listener
 * is called.
 */
package net.lantavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.sdk.iclarity.co.uk.sdk.api.models.GenericAction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.lantavel.R;
import net.lantavel.iClarityApi.GenericActionResponse;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.OfferQualificationAction;
import net.lantavel.utils.AppState;

/**
 * For offers that need a member of staff: the staff member enters their code, which is sent with
 * the offer's qualification action as a generic action. The listener hears onConfirm only after
 * the server accepted it.
 */
public class ConfirmFromEmployeesDialog {

    public interface ConfirmedEmployeeCodeListener {
        void onConfirm();
    }

    public static void showDialog(final Context context, final Offer offer, final ConfirmedEmployeeCodeListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_from_employees);

        final EditText codeInput = dialog.findViewById(R.id.employee_code);
        final ProgressBar progress = dialog.findViewById(R.id.employee_code_progress);
        final Button confirmButton = dialog.findViewById(R.id.employee_code_confirm);

        dialog.findViewById(R.id.employee_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the empty check, so a code made only of spaces is rejected.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError(context.getString(R.string.err_employee_code_empty));
                    return;
                }
                String actionCode = getActionCode(offer);
                // An offer with no qualification actions sends nothing; a generic error toast
                // shows and the button stays enabled.
                if (actionCode == null) {
                    Toast.makeText(context, R.string.err_msg_500, Toast.LENGTH_LONG).show();
                    return;
                }
                confirmButton.setEnabled(false);
                progress.setVisibility(View.VISIBLE);

                IClarityApiClient.getInstanceForApplication(context).sendGenericAction(buildAction(offer, actionCode), code, new IClarityApiListener<GenericActionResponse>() {
                    @Override
                    public void success(GenericActionResponse response) {
                        progress.setVisibility(View.GONE);
                        AppState.offersChange = true;
                        dialog.dismiss();
                        Toast.makeText(context, R.string.employee_code_confirmed, Toast.LENGTH_SHORT).show();
                        // Called after dismiss, so the listener runs with the dialog already
                        // closed.
                        listener.onConfirm();
                    }

                    @Override
                    public void failure(String errorCode, String errorMessage) {
                        progress.setVisibility(View.GONE);
                        confirmButton.setEnabled(true);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * The offer's first qualification action that is not a "done-" action (those belong to the
     * done button), else its first action; null when the offer has none.
     */
    private static String getActionCode(Offer offer) {
        String actionCode = null;
        // The prefix test lowercases the code, so it ignores case. For ["DONE-x", "scan"] the
        // first action is skipped and "scan" is returned; for ["done-a", "done-b"] the fallback
        // "done-a" is returned.
        for (OfferQualificationAction action : offer.getQualificationEvent()) {
            if (!action.getCode().toLowerCase().startsWith("done-")) {
                return action.getCode();
            }
            if (actionCode == null) {
                actionCode = action.getCode();
            }
        }
        return actionCode;
    }

    /**
     * Names the offer, its store and its retailer with the action.
     */
    private static GenericAction buildAction(Offer offer, String actionCode) {
        // Only the store reference, retailer id, offer id and action code carry values; a missing
        // store or retailer becomes null instead of failing, and the other arguments are fixed
        // nulls and 0.0.
        return new GenericAction(
                null,
                offer.getStore() != null ? offer.getStore().getReference() : null,
                offer.getRetailer() != null ? Long.valueOf(offer.getRetailer().getId()) : null,
                Long.valueOf(offer.getId()),
                actionCode,
                null,
                null,
                0.0,
                null,
                null,
                null);
    }
}
