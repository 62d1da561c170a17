/*
 * Declares a checked exception that carries only a message string.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

public class DataOptimisationException extends Exception {
    public DataOptimisationException(String message) {
        super(message);
    }
}
