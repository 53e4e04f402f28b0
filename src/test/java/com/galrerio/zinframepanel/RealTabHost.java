package com.galrerio.zinframepanel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's simplified TabHost shadows, so the real TabHost runs as on a device. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * The class is empty: no methods are shadowed, so TabSpec runs its real code as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
