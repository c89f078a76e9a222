/*
 * Package-private serializable footer holding a similar-dishes flag and the last Step.
 */
package com.fenmemex.android.app.dishes.model.dish;

import java.io.Serializable;

class Footer implements Serializable {
    public boolean hasSimilar = false;
    public Step lastStep;
}
