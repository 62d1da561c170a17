package com.solroren.swe.swegamification.gametransportmodule.data;

/**
 * Special exception for cases when optimisation of data to send is not supported.
 */
public class DataOptimisationSupportException extends DataOptimisationException {

    public DataOptimisationSupportException(String message) {
        super(message);
    }
}
