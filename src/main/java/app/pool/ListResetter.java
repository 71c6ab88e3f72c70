/*
 * Clears each list as ObjectPools releases it, before the list re-enters the pool.
 */
package app.pool;

import androidx.annotation.NonNull;

import java.util.List;

final class ListResetter implements ObjectPools.Resetter<List> {
    @Override
    public final void reset(@NonNull List object) {
        object.clear();
    }
}
