/*
 * Marker type with no members; it bounds the result type that ResultDeliverer accepts.
 */
package com.jalbetor.data.model;

public interface DBResult {

}
