package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.database.StoreDao;

class DeleteConfirmRunnable implements Runnable {
    final DeleteConfirmListener listener;
    DeleteConfirmRunnable(DeleteConfirmListener listener)
    {
        this.listener = listener;
    }

    public void run() {
        StoreDao dao = new StoreDao(listener.host.context);
        // The connection is cleared and views updated only when deleteStore reports at least one
        // row removed.
        if (MainApp.
                getInstance().getCurrentConnection() != null && dao.deleteStore(MainApp.
                getInstance().getCurrentConnection().id) > 0) {
            MainApp.getInstance().clearCurrentConnection();
            // true comes from the two-pane menu, false from the connection menu buttons. The
            // next load falls back to the first store left, so the fragments reload for that one
            // and are cleared only when none is left.
            if (listener.deleteCurrent && MainApp.getInstance().getCurrentConnection() != null)
                listener.host.refreshFragmentsConnected();
            else if (listener.deleteCurrent)
                listener.host.refreshFragmentsDisconnected();
            else
                listener.host.updateConnectionList(false);
        }
    }
}
