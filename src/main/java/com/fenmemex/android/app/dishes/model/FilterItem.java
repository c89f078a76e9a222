/*
 * Holds a serializable filter option: an id, a label, a chosen flag that starts false, and
 * background resource ids. Each constructor sets only the fields it takes.
 */
package com.fenmemex.android.app.dishes.model;

import java.io.Serializable;

public class FilterItem implements Serializable {
    public int id;
    public String name;
    public boolean chosen = false;
    public int background_resource ;
    public int background_resource_selected ;
    public int background_resource_un_selected ;


    /**
     * The selected and unselected backgrounds stay zero with this constructor.
     */
    public FilterItem(int id, String name, int background) {
        this.id = id;
        this.name = name;
        this.background_resource = background;
    }
    /**
     * Only the name is set, so the id and every background stay zero.
     */
    public FilterItem(String name) {
        this.name = name;
    }
    public FilterItem(int id, String name ,int background,int background_selected,int background_un_selected ) {
        this.id = id;
        this.name = name;
        this.background_resource_selected=background_selected;
        this.background_resource_un_selected=background_un_selected;
        this.background_resource = background;
    }
}
