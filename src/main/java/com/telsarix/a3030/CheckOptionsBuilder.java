package com.telsarix.a3030;

/**
 * Builder for the CheckOptions passed to a3030.
 * 
 * Use the setting APIs to select the detections.
 */
public class CheckOptionsBuilder {
	/**
	 * Package-private so CheckOptions can read these fields directly. All start false.
	 */
	boolean rootCheck = false;
	boolean debugCheck = false;
	boolean hookCheck = false;
	boolean tamperCheck = false;

 	public CheckOptionsBuilder() {
	}

	/**
	 * Rooting detection will be performed using this call.
	 *
	 */
	public CheckOptionsBuilder setRootCheck(boolean rootCheck) {
		this.rootCheck = rootCheck;
		return this;
	}

	/**
	 * APK tamper detection will be performed using this call.
	 *
	 */
	public CheckOptionsBuilder setTamperCheck(boolean tamperCheck) {
		this.tamperCheck = tamperCheck;
		// Returns the builder so setter calls can be chained.
		return this;
	}

	/**
	 * Generate CheckOptions with builder.
	 *
	 */
	public CheckOptions build() {
		// Each call returns a new snapshot of the current flags.
		return new CheckOptions(this);
	}

}
