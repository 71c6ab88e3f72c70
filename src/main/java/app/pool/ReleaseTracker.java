/*
 * Records whether a pooled object is released: ObjectPools sets the flag true on release and false
 * on acquire. While the flag is true, throwIfReleased throws IllegalStateException. The
 * package-private constructor and setter keep subclasses and writes inside app.pool.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class ReleaseTracker {

    private static final class ReleaseTrackerImpl extends ReleaseTracker {
        /**
         * The field is volatile, so a release on one thread is seen by throwIfReleased on another.
         */
        private volatile boolean released;

        ReleaseTrackerImpl() {
        }

        @Override
        public final void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public final void throwIfReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    ReleaseTracker() {
    }

    @NonNull
    public static ReleaseTracker create() {
        return new ReleaseTrackerImpl();
    }

    abstract void setReleased(boolean released);

    public abstract void throwIfReleased();
}
