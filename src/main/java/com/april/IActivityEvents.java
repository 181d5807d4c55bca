package com.april;

import android.content.Intent;
import android.os.Bundle;

/** Lets plug-ins such as the store bridge follow the activity's life. */
public interface IActivityEvents {
	/**
	 * In Activity, a callback registered after onCreate has run never gets that call.
	 */
	void registerOnCreate(ICallback1<Void, Bundle> callback);

	void registerOnDestroy(ICallback<Void> callback);

	/** A callback returns true when the result was its own; later callbacks are then skipped. */
	void registerOnActivityResult(ICallback3<Boolean, Integer, Integer, Intent> callback);
}
