/*
 * Stand-in for xUtils' DbUtils (com.lidroid.xutils), which no registry here serves: builds the
 * WHERE and ORDER BY clauses of a query on one entity table, values kept as SQL parameters.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final StringBuilder orderBy = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ");
        where.append(column).append(' ').append(op).append(" ?");
        args.add(String.valueOf(DbUtils.toSqlValue(value)));
        return this;
    }

    public Selector and(String column, String op, Object value) {
        return where(column, op, value);
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ");
        orderBy.append(column).append(desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE and ORDER BY clauses, with a "?" for each value of getArgs(). */
    public String getClauses() {
        return where.toString() + orderBy;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
