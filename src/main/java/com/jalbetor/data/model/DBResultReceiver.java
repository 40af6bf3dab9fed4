/*
 * Callback that takes any Object as its result, not only a DBResult.
 */
package com.jalbetor.data.model;

public interface DBResultReceiver {

	public void onReceiveResult(Object object);

}
