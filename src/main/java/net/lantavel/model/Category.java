package net.lantavel.model;

import net.lantavel.dialogs.TreeFilterDialog;

/**
 * A video category of the channel: its code is the word that tags its videos and that a search for
 * the category uses, its name the text shown in the user's language. A category with a parentId
 * sits under that category.
 */
public class Category implements TreeFilterDialog.TreeItem {
    private String id;
    private String parentId;
    private String code;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    /**
     * Searches and tags match the code, while the name changes with the language.
     */
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
