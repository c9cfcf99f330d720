// Stands in for Realm's io.realm.RealmRecyclerViewAdapter: a RecyclerView adapter over an
// OrderedRealmCollection that, with autoUpdate, refreshes on the UI thread after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final boolean hasAutoUpdates;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable listener = () -> handler.post(this::notifyDataSetChanged);
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) {
            addListener(adapterData);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) {
            removeListener(adapterData);
        }
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() ? adapterData.get(index) : null;
    }

    /** Rows before the collection's first item; this stand-in refreshes the whole list instead. */
    public int dataOffset() {
        return 0;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (isDataValid()) {
                removeListener(adapterData);
            }
            if (data != null) {
                addListener(data);
            }
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    /**
     * Any collection other than RealmResults fails this cast, where Realm's adapter also listens
     * to a RealmList.
     */
    private void addListener(OrderedRealmCollection<T> data) {
        ((RealmResults<?>) data).query.realm.listeners.add(listener);
    }

    private void removeListener(OrderedRealmCollection<T> data) {
        ((RealmResults<?>) data).query.realm.listeners.remove(listener);
    }
}
