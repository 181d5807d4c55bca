/*
 * Callback that takes three arguments, in order P1, P2 and P3, and returns R.
 */
package com.april;

public interface ICallback3<R, P1, P2, P3> {
	R execute(P1 p1, P2 p2, P3 p3);
}
