// Stand-in for LitePal's org.litepal.FluentQuery: where/order/limit, then find over one entity table.
package org.litepal;

import java.util.List;

/**
 * Only where, order, limit, find and findFirst exist here; LitePal's FluentQuery also has select,
 * offset and aggregates such as count.
 */
public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, LitePal.whereClause(conditions), LitePal.whereArgs(conditions), orderBy, limit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = "1";
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
