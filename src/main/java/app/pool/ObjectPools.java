package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.List;

public final class ObjectPools {

    private static final class NoOpResetter implements Resetter<Object> {
        @Override
        public final void reset(@NonNull Object poolable) {
        }
    }

    // Creates objects on demand when empty and resets them on release.
    private static final class PoolImpl<T> implements Pools.Pool<T> {
        /**
         * Called only when the backing pool is empty, so every miss builds a fresh object.
         */
        private final Factory<T> factory;
        private final Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        PoolImpl(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T acquire() {
            // A null result means the pool holds nothing right now.
            T poolable = this.pool.acquire();
            if (poolable == null) {
                poolable = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    poolable.getClass().toString();
                }
            }
            // Clears the released flag so the holder can pass throwIfReleased checks until it is
            // given back.
            if (poolable instanceof Poolable) {
                ((Poolable) poolable).getTracker().setReleased(false);
            }
            return poolable;
        }

        @Override
        public final boolean release(@NonNull T poolable) {
            // The flag is set before resetting, so throwIfReleased fails from the moment release
            // starts.
            if (poolable instanceof Poolable) {
                ((Poolable) poolable).getTracker().setReleased(true);
            }
            this.resetter.reset(poolable);
            // Returns false when the pool is already full; the object is still reset and marked
            // released, just not kept.
            return this.pool.release(poolable);
        }
    }

    public interface Poolable {
        @NonNull
        ReleaseTracker getTracker();
    }

    private static final Resetter<Object> NO_OP_RESETTER = new NoOpResetter();

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> create(int maxPoolSize, @NonNull Factory<T> factory) {
        // The capacity must be above zero, or the androidx pool constructor throws. Releasing one
        // instance twice without acquiring it in between makes that pool throw.
        // The no-op resetter leaves pooled objects in whatever state they were released in.
        return new PoolImpl(new Pools.SynchronizedPool(maxPoolSize), factory, NO_OP_RESETTER);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Up to 20 idle lists are kept; any extra released lists are dropped.
        return new PoolImpl(new Pools.SynchronizedPool(20), new ListFactory(), new ListResetter());
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Factory<T> {
        T create();
    }
}
