package com.rennobex.parrotaudiosuite.xmlparser;

public class EQstate {

	/** Preset state. */
	private boolean enabled;

	/** Id of preset. */
	private int presetId;

	/** Values of preset. */
	private float[] presetValue;

	public EQstate(boolean aEnabled, int aPresetId, float[] aPresetValue) {
		enabled = aEnabled;
		presetId = aPresetId;
		// The array is kept by reference and returned as is by getPresetValue, so later changes
		// through either side are shared.
		presetValue = aPresetValue;
	}

	/** Gets the enabled. */
	public boolean isEnabled() {
		return enabled;
	}

	/** Gets the preset id. */
	public int getPresetId() {
		return presetId;
	}

	/** Gets the pre set value. */
	public float[] getPresetValue() {
		return presetValue;
	}

}
