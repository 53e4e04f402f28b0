/*
 * Shows the app's version name in the about screen's version label, with the service's four-part
 * version in parentheses after it. onCreateView inflates the layout, finds the label, asks the
 * SDKClient singleton for the service version and passes it to onServiceConnected, which builds
 * and sets the text and can be called again later to refresh it.
 */
package com.galrerio.zinframepanel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {
	
	TextView						m_textVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_about, container, false);
		if (ret != null) {
			m_textVersion = (TextView) ret.findViewById(R.id.textViewVersion);
			if (m_textVersion != null) {
				int[] version = SDKClient.getInstance().GetServiceVersion();
				onServiceConnected(version);
			}
		}
		return ret;
	}

	/**
	 * Can run before onCreateView or after the fragment has left its activity; the null checks on
	 * m_textVersion and getActivity() make both cases a no-op.
	 */
	public void onServiceConnected(int[] naversion)
	{
		if (m_textVersion != null && getActivity() != null) {
			String version = "";
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if ( naversion != null && naversion.length == 4 ) {
				version += String.format(" (%d.%d.%d.%d)", naversion[0], naversion[1], naversion[2], naversion[3]);
			}
			m_textVersion.setText(version);
		}
	}
}
