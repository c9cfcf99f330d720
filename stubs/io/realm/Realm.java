// Stands in for Realm's io.realm.Realm: opens the object store of the default configuration in the
// app's files directory and runs write transactions on it (see Store).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    /** The store the open instances share; replaced once all of them are closed. */
    private static Store shared;

    final Store store;
    /** Called after each commit while this instance is open (RealmRecyclerViewAdapter's refresh). */
    final Set<Runnable> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean closed;

    Realm(Store store) {
        this.store = store;
        store.attach(this);
    }

    /** Binds Realm to this context's files directory and forgets any store opened before. */
    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        shared = null;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Reads the file (migrating it when its schema version is older) unless the store is open. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        if (shared == null || shared.isClosed()) {
            shared = new Store(defaultConfiguration);
        }
        // Each call here makes a new instance over the shared store, where Realm hands out one
        // reference-counted instance per thread.
        return new Realm(shared);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Commits what the transaction did, or undoes it all and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    /** Runs the transaction on a worker thread, then onSuccess or onError on this thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                       Transaction.OnError onError) {
        // This returns nothing, where Realm returns a RealmAsyncTask that can cancel the
        // transaction.
        Handler handler = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = new Realm(store);
            Throwable failure = null;
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            Throwable error = failure;
            handler.post(() -> {
                if (error == null) {
                    onSuccess.onSuccess();
                } else {
                    onError.onError(error);
                }
            });
        }, "RealmAsyncTransaction").start();
    }

    public void insertOrUpdate(RealmObject object) {
        store.insertOrUpdate(object);
    }

    public void close() {
        closed = true;
        listeners.clear();
        store.detach(this);
    }

    boolean isClosed() {
        return closed;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
