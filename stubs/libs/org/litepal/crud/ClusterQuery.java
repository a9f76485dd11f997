// Stand-in for LitePal 1.x's ClusterQuery: the rows of a model class that match where(...).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions.length == 0 ? null : conditions[0], DataSupport.args(conditions));
    }
}
