/*
 * Stand-in for Cloud Firestore's document reference (see FirebaseFirestore): get() reads the
 * document's file off the main thread, as the real one fetches it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;

public class DocumentReference {

    private static final Executor READER = command -> {
        Thread thread = new Thread(command, "firestore-stub");
        thread.setDaemon(true);
        thread.start();
    };

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        File file = new File(System.getProperty("firestore.dir", "stubs/firestore"), path + ".json");
        return Tasks.call(READER, () -> new DocumentSnapshot(file.isFile()
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null));
    }
}
