package com.ixvizo.newdesignassistant.fragments;

/**
 * Class ActionFragment for handling actions.
 */
public abstract class ActionFragment extends BaseFragment {
	/**
	 * Subclasses decide what data holds and how to act on it.
	 */
	public abstract void handleAction(Object data);
}
