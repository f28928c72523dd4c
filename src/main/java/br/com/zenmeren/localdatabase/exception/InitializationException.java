/*
 * Unchecked exception that wraps an underlying cause together with a descriptive message.
 */
package br.com.zenmeren.localdatabase.exception;

public class InitializationException extends RuntimeException {
    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
