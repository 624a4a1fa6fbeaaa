package com.brivenor.amer.common.model;

import java.io.Serializable;

/**
 * 一个商品分类, passed to the list screens as the "intentData" extra.
 */
public class CategoryData implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
