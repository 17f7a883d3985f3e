/*
 * Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore): the document's JSON,
 * or null for a document that does not exist.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;

public class DocumentSnapshot {

    private final String json;

    DocumentSnapshot(String json) {
        this.json = json;
    }

    /**
     * The document's fields in a new object of the class (missing fields keep its defaults), or
     * null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return json == null ? null : new Gson().fromJson(json, valueType);
    }
}
