/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
 * serves: a document is a JSON file <firestore.dir>/<collection>/<document>.json, the folder named
 * by the system property firestore.dir (stubs/firestore by default). Only the members that the
 * app calls.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
