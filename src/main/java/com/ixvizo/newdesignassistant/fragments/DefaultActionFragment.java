package com.ixvizo.newdesignassistant.fragments;

/**
 * Class DefaultActionFragment with empty default action handlers.
 */
public class DefaultActionFragment extends ActionFragment {
	public void notifyAction(Object data) {
	}

	/**
	 * Both handlers ignore their data, so every action is a no-op.
	 */
	@Override
	public void handleAction(Object data) {
	}
}
