/*
 * Unchecked wrapper for a cause; its message comes from cause.toString().
 */
package br.com.zenmeren.localdatabase.exception;

public class SqliteExecutionException extends RuntimeException {
    public SqliteExecutionException(Throwable cause) {
        super(cause);
    }
}
