package net.lantavel.filter;

import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.iClarityApi.FilterLabel;
import net.lantavel.iClarityApi.Label;

/**
 * One state of the offers filter: the labels (each picked or not), the offer type code, the sort
 * key and whether only suggested offers are shown. Offer type codes: 0 all, 1 points, 2 gift,
 * 3 discount, 4 prize draw, 5 info and events.
 */
public class FilterData {

    /**
     * The defaults mean no filtering: no label picked, sorted by Started, offer type 0 (all),
     * suggested offers off.
     */
    private List<FilterLabel> labels = new ArrayList<>();
    private OfferSortKey offerSortKey = OfferSortKey.Started;
    private byte offerTypeKey = 0;
    private boolean suggestedOffers = false;

    /**
     * The given list is kept as it is, so later changes to it by the caller show up in this
     * filter.
     */
    public void setLabels(List<FilterLabel> labels) {
        this.labels = labels;
    }

    /**
     * Copies of the labels, so a screen can change them without changing this filter.
     */
    public List<FilterLabel> getLabelsCopy() {
        List<FilterLabel> copy = new ArrayList<>();
        for (FilterLabel label : labels) {
            copy.add(new FilterLabel(label));
        }
        return copy;
    }

    /**
     * The ids of the picked labels, or null (no label filter) when none is picked.
     */
    public Integer[] getSelectedLabelIds() {
        List<Integer> ids = new ArrayList<>();
        for (FilterLabel label : labels) {
            if (label.isSelected()) {
                ids.add(label.getId());
            }
        }
        // An empty result becomes null, not an empty array. Picks on ids 3 and 7 give [3, 7].
        return ids.isEmpty() ? null : ids.toArray(new Integer[0]);
    }

    public void setOfferSortKey(OfferSortKey offerSortKey) {
        this.offerSortKey = offerSortKey;
    }

    public OfferSortKey getOfferSortKey() {
        return offerSortKey;
    }

    public void setOfferTypeKey(byte offerTypeKey) {
        this.offerTypeKey = offerTypeKey;
    }

    public byte getOfferTypeKey() {
        return offerTypeKey;
    }

    public void setSuggestedOffers(boolean suggestedOffers) {
        this.suggestedOffers = suggestedOffers;
    }

    public boolean getSuggestedOffers() {
        return suggestedOffers;
    }

    /**
     * The server's labels, in the server's order; a label keeps the pick it had in the local list
     * (matched by id). Local labels the server no longer has are dropped.
     */
    public static List<FilterLabel> synchronizeLabels(List<Label> remote, List<FilterLabel> local) {
        // Example: remote [A, B] and local [B picked, C picked] give [A unpicked, B picked]; C is
        // dropped.
        List<FilterLabel> result = new ArrayList<>();
        for (Label label : remote) {
            // A label new on the server starts unpicked.
            boolean selected = false;
            for (FilterLabel localLabel : local) {
                if (localLabel.getId() == label.getId()) {
                    selected = localLabel.isSelected();
                    break;
                }
            }
            result.add(new FilterLabel(label, selected));
        }
        return result;
    }
}
