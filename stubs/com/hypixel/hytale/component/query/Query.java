// Stand-in for the Hytale server API.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Holder;

import java.util.Arrays;

public interface Query<ECS> {
    boolean test(Holder<ECS> entity);

    @SafeVarargs
    static <ECS> Query<ECS> or(Query<ECS>... queries) {
        return entity -> Arrays.stream(queries).anyMatch(q -> q.test(entity));
    }
}
