package ra.dbengine.utils;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;

/**
 * Loader manager tied to no Activity: a loader starts as soon as it is (re)started and stays until
 * it is restarted under the same id or destroyed. Results arrive on the main thread.
 */
public class LoaderManagerX {
    private final SparseArray<LoaderInfo<?>> mLoaders = new SparseArray<>();

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        synchronized (this) {
            LoaderInfo<?> old = mLoaders.get(id);
            if (old != null) {
                old.destroy();
            }
            LoaderInfo<D> info = new LoaderInfo<>(callbacks.onCreateLoader(id, args), callbacks);
            mLoaders.put(id, info);
            info.loader.registerListener(id, info);
            info.loader.startLoading();
            return info.loader;
        }
    }

    public void doStop() {
        synchronized (this) {
            for (int i = 0; i < mLoaders.size(); i++) {
                mLoaders.valueAt(i).loader.stopLoading();
            }
        }
    }

    /**
     * Loads still running are cancelled; a loader that delivered data reports its reset.
     */
    public void doDestroy() {
        synchronized (this) {
            for (int i = 0; i < mLoaders.size(); i++) {
                mLoaders.valueAt(i).destroy();
            }
            mLoaders.clear();
        }
    }

    private static class LoaderInfo<D> implements Loader.OnLoadCompleteListener<D> {
        final Loader<D> loader;
        final LoaderManager.LoaderCallbacks<D> callbacks;
        boolean delivered = false;

        LoaderInfo(Loader<D> loader, LoaderManager.LoaderCallbacks<D> callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> loader, D data) {
            delivered = true;
            callbacks.onLoadFinished(loader, data);
        }

        void destroy() {
            loader.cancelLoad();
            loader.abandon();
            loader.unregisterListener(this);
            if (delivered) {
                callbacks.onLoaderReset(loader);
            }
            loader.reset();
        }
    }
}
