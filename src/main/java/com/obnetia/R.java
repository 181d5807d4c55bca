package com.obnetia;

public final class R {
	private R() {
		
	}
}
