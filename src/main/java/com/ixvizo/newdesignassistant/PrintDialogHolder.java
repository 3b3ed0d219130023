/*
 * Keeps a fixed reference to the PrintDialogActivity passed in at construction.
 */
package com.ixvizo.newdesignassistant;

final class PrintDialogHolder {
    final PrintDialogActivity host;

    PrintDialogHolder(PrintDialogActivity activity)
    {
        this.host = activity;
    }
}
