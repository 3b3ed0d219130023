/*
 * Runs one version request for the connection screen in the background and then moves on to the
 * next step chosen by mode. The constructor copies the form fields into activity.connection before
 * anything runs. onPreExecute shows either the activity's loading state or a progress dialog, and
 * the background step replaces activity.connection with the one ApiClient returns. handleResult
 * then starts a store load, title save, title update, save, or a refresh or sync callback.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.Arastta.MobileAssistant.R;

class ConnectionTask extends AsyncTask<Void, Void, ConnectionError> {
	static final int CONN_TASK_TEST = 3;
	final ConnectionConfigActivity activity;
	int mode;

	public ConnectionTask(ConnectionConfigActivity connectionConfigActivity, int mod) {
		activity = connectionConfigActivity;
		mode = mod;

		// Runs on the thread that constructs the task, so the form is read before execution
		// begins.
		connectionConfigActivity.updateConnectionFromFields();
	}

	@Override
	protected void onPreExecute() {
		if ((mode == 1) || (mode == 7)) {
			activity.setLoading(true);
		} else {
			activity.progressDialog = new ProgressDialog(activity.context);
			// Cancelable, so later steps check isShowing before dismissing.
			activity.progressDialog.setCancelable(true);

			int msg_resource = R.string.wg_loading;
			// Modes 3 and 4 show the checking text, modes 5 and 8 the saving text, and every other
			// dialog mode the loading text.
			if ((mode == 3) || (mode == 4)) {
				msg_resource = R.string.wg_checking;
			} else {
				if ((mode == 5) || (mode == 8)) {
					msg_resource = R.string.wg_saving;
				}
			}

			activity.progressDialog.setMessage(activity.context.getResources().getString(msg_resource));
			activity.progressDialog.show();
		}
	}

	@Override
	protected ConnectionError doInBackground(Void... params) {
		return runRequest(params);
	}

	protected ConnectionError runRequest(Void[] params) {
		ApiClient api = new ApiClient();
		api.setActivity(activity.currentActivity);
		api.setConfig(activity.connection);
		// Modes 3, 5 and 7 turn off ApiClient's own dialog. In mode 3, errors are shown through
		// showTestResult instead.
		api.setShowDialog((mode != 7) && (mode != 5) && (mode != 3));
		api.setForceRefresh(false);

		ConnectionError status = api.fetchVersion();

		// Later tasks build their requests from the connection that ApiClient returned.
		activity.connection = status.connection;

		return status;
	}

	@Override
	protected void onPostExecute(ConnectionError status) {
		handleResult(status);
	}

	protected void handleResult(ConnectionError status) {
		// Only these modes close the dialog up front. Modes 3, 4, 5 and 8 keep it open for the
		// follow-up task or the error path.
		if (activity.progressDialog != null && activity.progressDialog.isShowing() && (mode == 1 || mode == 7 || mode == 2 || mode == 6)) {
			activity.progressDialog.dismiss();
		}

		if (status.hasError() && mode != 5 && mode != 4 && mode != 8) {

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

			// A mode-3 error stops here after showing the result, so no title save starts.
			if (mode == 3) {
				activity.showTestResult(status);
				return;
			}
		}

		// Modes 5, 4 and 8 always go on. The other modes go on only when body is set, and
		// otherwise just close the dialog.
		if ((status.body != null) || (mode == 5) || (mode == 4) || (mode == 8)) {
			if (mode == 1) {
				if (activity.storeLoadTask != null) {
					activity.storeLoadTask.cancel(true);
				}

				// Mode 1 cancels any running store load and starts a fresh one with refresh on.
				activity.storeLoadTask = new StoreLoadTask(activity, true);
				activity.storeLoadTask.execute();
			} else {
				if (mode == 2) {
					activity.onRefreshConnected();
				} else {
					if (mode == 3) {
						if (activity.saveTitleTask != null) {
							activity.saveTitleTask.cancel(true);
						}

						activity.saveTitleTask = new SaveTitleTask(activity);
						activity.saveTitleTask.execute();
					} else {
						if (mode == 4) {
							if (activity.titleUpdateTask != null) {
								activity.titleUpdateTask.cancel(true);
							}

							activity.titleUpdateTask = new TitleUpdateTask(activity);
							activity.titleUpdateTask.execute();
						} else {
							if (mode == 8) {
								// With no connection or a nonzero failCount, mode 8 saves at once.
								// Otherwise it fetches the title first, and TitleUpdateTask saves
								// afterwards.
								if ((activity.connection == null) || (activity.connection.failCount > 0)) {
									activity.saveConnection();
								} else {
									if (activity.titleUpdateTask != null) {
										activity.titleUpdateTask.cancel(true);
									}

									activity.titleUpdateTask = new TitleUpdateTask(activity);
									activity.titleUpdateTask.execute();
								}
							} else {
								if (mode == 5) {
									activity.saveConnection();
								} else {
									if (mode == 6) {
										activity.onSyncConnected();
									} else {
										// Any mode outside 1 to 8 ends here. Mode 7's store load
										// is not kept in storeLoadTask.
										if (mode != 7)
											return;
										new StoreLoadTask(activity, false).execute();
									}
								}
							}
						}
					}
				}
			}
		} else if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
