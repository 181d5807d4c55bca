/*
 * Callback that takes one argument of type P1 and returns R.
 */
package com.april;

public interface ICallback1<R, P1> {
	R execute(P1 p1);
}
