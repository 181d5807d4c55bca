/*
 * Callback that takes no argument and returns a value of type R.
 */
package com.april;

public interface ICallback<R> {
	R execute();
}
