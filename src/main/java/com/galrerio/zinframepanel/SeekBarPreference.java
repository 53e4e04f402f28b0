/*
 * Keeps an int progress both in m_progress and in the shared preferences. The framework loads it
 * through onGetDefaultValue and onSetInitialValue. onCreateView stacks the standard preference row
 * as child 0 and a SeekBar as child 1 in a vertical layout, and onBindView pushes m_progress into
 * that bar. Lifting the finger stores the bar's value through setProgress.
 */
package com.galrerio.zinframepanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A progress from 0 to 100, persisted as an int under the preference's key and shown with a
 * SeekBar under the title.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Used when nothing is persisted yet, and as the fallback when the XML default is not an int.
	 */
	private int m_progress = 50;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		m_progress = progress;
		persistInt(progress);
		// notifyChanged makes the list rebind the row, so onBindView moves the bar to the new
		// value.
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, m_progress);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// On first use the XML default is stored; after that, the stored int is used, or
		// m_progress if none is stored.
		setProgress(restorePersistedValue ? getPersistedInt(m_progress) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Index 1 is the SeekBar that onCreateView added after the standard row, so the cast
		// relies on that order.
		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		seekBar.setProgress(m_progress);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is persisted only on release, so one drag writes once rather than on every
		// step.
		setProgress(seekBar.getProgress());
	}
}
