package com.quavivex.loader.beans;

/**
 * Holds one item obtain source row: ids, item type, an int order, an icon string and description.
 * The getters map snake_case fields such as source_id to camelCase names.
 */
public class ItemObtainSourceBean {

    int id;

    int source_id;

    int item_type;

    int order;

    String icon;

    String description;

    public int getId() {
        return id;
    }

    public int getSourceId() {
        return source_id;
    }

    public int getItemType() {
        return item_type;
    }

    public int getOrder() {
        return order;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
