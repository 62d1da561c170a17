/*
 * Bundles several exceptions into one checked exception. On each call, getExceptions builds a new
 * list in which every nested FlattenException is replaced by its contents, keeping their order.
 */
package com.solroren.swe.diffpatcher.contracts;

import java.util.ArrayList;
import java.util.List;

public class FlattenException extends Exception {
    public FlattenException(List<? extends Exception> e) { _exceptions = (List<Exception>) e; }

    public List<Exception> getExceptions() {
        List<Exception> flat = new ArrayList<>();
        unfold(this, flat);
        return flat;
    }

    /**
     * Works depth first, so [A, F[B, C], D] flattens to [A, B, C, D].
     */
    private void unfold(FlattenException ex, List<Exception> flat) {
        for(Exception e: ex._exceptions) {
            if (FlattenException.class.isInstance(e))
                unfold((FlattenException)e, flat);
            else
                flat.add(e);
        }
    }

    List<Exception> _exceptions;
}
