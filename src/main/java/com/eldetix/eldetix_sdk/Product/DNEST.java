/*
 * A product holding one EdgeComputing, created with it; the getter always returns that same
 * instance.
 */
package com.eldetix.eldetix_sdk.Product;

import com.eldetix.eldetix_sdk.Component.EdgeComputing.EdgeComputing;

/**
 * DNEST 产品
 */
public class DNEST {

    private final EdgeComputing edgeComputing = new EdgeComputing();

    public EdgeComputing getEdgeComputing() {
        return edgeComputing;
    }
}
