/*
 * Stand-in for xUtils' DbUtils (com.lidroid.xutils), which no registry here serves: the checked
 * exception of the DbUtils stand-in, wrapping the SQLite or reflection error.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
