package com.telsarix.a3030;

/**
 * Check options select the Root, Debug, Hook and Tamper detection.
 *
 */
public class CheckOptions {
	/**
	 * Every check is off unless the builder turned it on.
	 */
	private boolean rootCheck = false;
	private boolean debugCheck = false;
	private boolean hookCheck = false;
	private boolean tamperCheck = false;
	
	/**
	 *  Constructor for CheckOptions by CheckOptionsBuilder
	 */
	protected CheckOptions(CheckOptionsBuilder builder) {
		// The builder's flags are copied once, so later changes to the builder do not affect an
		// instance already built.
		this.rootCheck = builder.rootCheck;
		this.debugCheck = builder.debugCheck;
		this.hookCheck = builder.hookCheck;
		this.tamperCheck = builder.tamperCheck;
	}
	
	/**
	 * Root check is used to detect Rooting on Android platform.
	 * 
	 */
	protected boolean getRootCheck() {
		// The getters are protected, so code outside this package cannot read the selection.
		return this.rootCheck;
	}

	/**
	 * Debug check is used to detect Debugging on Android platform.
	 * 
	 */
	protected boolean getDebugCheck() {
		return this.debugCheck;
	}

	/**
	 * Hook check is used to detect Hooking on Android platform.
	 * 
	 */
	protected boolean getHookCheck() {
		return this.hookCheck;
	}

	/**
	 * Tamper check is used to detect tampered APK on Android platform.
	 * 
	 */
	protected boolean getTamperCheck() {
		return this.tamperCheck;
	}

}
