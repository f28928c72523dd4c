/*
 * Unchecked exception carrying only a message and no underlying cause.
 */
package br.com.zenmeren.localdatabase.exception;

public class SqliteJournalException extends RuntimeException {
    public SqliteJournalException(String message) {
        super(message);
    }
}
