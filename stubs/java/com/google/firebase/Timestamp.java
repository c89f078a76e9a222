/*
 * Stand-in for com.google.firebase.Timestamp, the date type Firestore's DocumentSnapshot
 * .getTimestamp returns (see firestore/ in this tree). A Date stored in a document reads back as one.
 */
package com.google.firebase;

import java.util.Date;

public final class Timestamp {

    private final long millis;

    public Timestamp(Date date) {
        this.millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }
}
