/*
 * Holds the success flag, message and field validation errors that a server answer may carry.
 * isSuccess reads a missing flag as false.
 */
package br.com.pelrenia.taxi.drivermachine.obj;

import java.io.Serializable;

/**
 * The empty request body, and the base of the server's answers: success, the server's message
 * and the validation errors of the fields it refused.
 */
public class DefaultObj implements Serializable {

    private Boolean success;
    private String message;
    /**
     * Stays null when the answer lists no errors, since nothing sets a default.
     */
    private ValidationError[] validationErrors;

    public static class ValidationError implements Serializable {
        private String field;
        private String message;

        public String getField() {
            return field;
        }

        public String getMessage() {
            return message;
        }
    }

    public boolean isSuccess() {
        // A missing flag counts as failure, never as a NullPointerException.
        return success != null && success;
    }

    public String getMessage() {
        return message;
    }

    public ValidationError[] getValidationErrors() {
        return validationErrors;
    }
}
