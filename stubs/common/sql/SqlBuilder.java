/*
 * Stand-in for the shared library's SqlBuilder, which can't be had here: the two calls the
 * storage code makes to build SQL text.
 */
package common.sql;

public final class SqlBuilder {
    private SqlBuilder() {
    }

    public static StringBuilder begin(String sql) {
        return new StringBuilder(sql);
    }

    // Appends "column condition" to the statement and returns its text.
    public static String appendCondition(StringBuilder sql, Object column, String condition) {
        return sql.append(column).append(' ').append(condition).toString();
    }
}
