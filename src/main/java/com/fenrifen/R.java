package com.fenrifen;

public final class R {
	private R() {
		
	}
}
