/*
 * Supplies a new empty ArrayList whenever the ObjectPools list pool has none to hand out.
 */
package app.pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

final class ListFactory implements ObjectPools.Factory<List<Object>> {
    @Override
    @NonNull
    public final List<Object> create() {
        return new ArrayList<>();
    }
}
