package com.galrerio.zinframepanel;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view: the tabs' fragments are shown in realtabcontent instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context m_context;

	public DummyTabContent(Context context) {
		m_context = context;
	}

	@Override
	public View createTabContent(String tag) {
		// A new empty view for each tab, since TabHost rejects a tab spec that has no content.
		return new View(m_context);
	}
}
