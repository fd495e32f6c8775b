/*
 * Holds one boosts shop row with two parallel groups of spend type, price, item id and item count,
 * plus a title and description. All fields are private with no setters in the class. The getters
 * rename the snake_case fields to camelCase, for example spend_type1 is returned by getSpendType1.
 */
package com.quavivex.loader.beans;

public class BoostsShopBean {
    private int id;
    private int spend_type1;
    private int price1;
    private int item_id1;
    private int item_num1;
    /**
     * The second group mirrors the first field by field; suffix 2 picks the second group, not an
     * index into an array.
     */
    private int spend_type2;
    private int price2;
    private int item_id2;
    private int item_num2;
    private String description;
    private String title;

    public int getId()
    {
        return id;
    }
    public int getSpendType1()
    {
        return spend_type1;
    }
    public int getPrice1()
    {
        return price1;
    }
    public int getItemId1()
    {
        return item_id1;
    }
    public int getItemNum1()
    {
        return item_num1;
    }
    public int getSpendType2()
    {
        return spend_type2;
    }
    public int getPrice2()
    {
        return price2;
    }
    public int getItemId2()
    {
        return item_id2;
    }
    public int getItemNum2()
    {
        return item_num2;
    }
    public String getDescription()
    {
        return description;
    }
    public String getTitle()
    {
        return title;
    }
}
