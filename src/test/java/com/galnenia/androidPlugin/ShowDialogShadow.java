/*
 * Replaces Robolectric's Activity handling of showDialog and removeDialog so that both run
 * Android's real Activity code, by calling through a reflector interface whose @Direct methods
 * skip the shadow. Tests turn it on with @Config(shadows = ShowDialogShadow.class).
 */
package com.galnenia.androidPlugin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's showDialog(int, Bundle) calls onCreateDialog(int), Android's onCreateDialog(int, Bundle), and its removeDialog keeps its own list: run Android's. */
@Implements(Activity.class)
public class ShowDialogShadow extends ShadowActivity {
	/**
	 * The activity this shadow is attached to; every reflector call is made on it.
	 */
	@RealObject private Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDirect.class, real).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDirect.class, real).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityDirect {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
