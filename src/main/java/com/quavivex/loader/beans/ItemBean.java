package com.quavivex.loader.beans;

/**
 * One row of the item table. The two icon columns name regions of the ui atlas: the plain icon
 * and the spray (coloured) icon.
 */
public class ItemBean {
    int id;
    String name;
    int type;
    int rarity;
    String icon_address;
    String spray_icon_address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getRarity() {
        return rarity;
    }

    public String getIcon_address(boolean spray) {
        return spray ? spray_icon_address : icon_address;
    }
}
