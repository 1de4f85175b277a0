package net.lantavel.utils;

/**
 * A spinner entry: the value the code works with and the label the spinner shows (ArrayAdapter
 * shows toString()).
 */
public class SpinnerValue {

    private final String mValue;
    private final String mLabel;

    /**
     * Both are kept as given and never change; toString returns the label.
     */
    public SpinnerValue(String value, String label) {
        mValue = value;
        mLabel = label;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
