/* Stand-in for the Realtime Database reference (see FirebaseDatabase). */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(db, FirebaseDatabase.normalise(path + "/" + child));
    }

    /**
     * Unlike Firebase, which completes the task only after the server confirms the write, this
     * returns a task that has already completed.
     */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, value);
        // The listener runs at once on the calling thread, whereas Firebase calls it later on the
        // main thread.
        listener.onComplete(null, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) db.write(FirebaseDatabase.normalise(path + "/" + e.getKey()), e.getValue());
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        listener.onComplete(null, this);
    }

    /** Reads, hands the value to the handler and writes its result in one step, so no other write comes between. */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        Object after;
        synchronized (db) {
            // The handler runs exactly once, under the database lock, while Firebase may call
            // doTransaction several times.
            result = handler.doTransaction(new MutableData(db.read(path)));
            if (result.success) db.write(path, result.value);
            after = db.read(path);
        }
        boolean committed = result.success;
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, committed, new DataSnapshot(this, after)));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    @Override
    public String toString() {
        return "stand-in:/" + path;
    }
}
