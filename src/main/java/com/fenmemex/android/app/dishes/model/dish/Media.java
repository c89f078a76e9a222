/*
 * Serializable holder for media strings: three image variants, a type, a URL and a thumbnail URL.
 */
package com.fenmemex.android.app.dishes.model.dish;

import java.io.Serializable;

public class Media implements Serializable {
    public String image_1x;
    public String image_2x;
    public String image_3x;
    public String type;
    public String url;
    public String thumbnail_url;
}
