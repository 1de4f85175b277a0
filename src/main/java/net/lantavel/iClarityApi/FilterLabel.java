package net.lantavel.iClarityApi;

/**
 * A label as the offers filter keeps it: the label and whether the user picked it.
 */
public class FilterLabel {

    private int id;
    private String name;
    private boolean selected;

    /**
     * Keeps only the label's id and name, not the SDK label itself.
     */
    public FilterLabel(Label label, boolean selected) {
        this.id = label.getId();
        this.name = label.getName();
        this.selected = selected;
    }

    /**
     * Copies all three fields. Changing selected on the copy leaves the original's selection
     * unchanged.
     */
    public FilterLabel(FilterLabel other) {
        this.id = other.id;
        this.name = other.name;
        this.selected = other.selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
