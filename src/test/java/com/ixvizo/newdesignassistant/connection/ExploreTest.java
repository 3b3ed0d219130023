package com.ixvizo.newdesignassistant.connection;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    ConnectionConfigActivity open(String url, String pass) {
        ConnectionConfigActivity config = Robolectric.buildActivity(ConnectionConfigActivity.class, new Intent(MainApp.getInstance(), ConnectionConfigActivity.class)).setup().get();
        ((EditText) config.findViewById(R.id.store_url)).setText(url);
        ((EditText) config.findViewById(R.id.username)).setText("admin");
        ((EditText) config.findViewById(R.id.password)).setText(pass);
        return config;
    }
    void dump(ConnectionConfigActivity config) {
        ConnectionTestDialog dialog = (ConnectionTestDialog) config.getSupportFragmentManager().findFragmentByTag("TestConnectionResultDialog");
        if (dialog == null) { System.out.println("NO DIALOG toast=" + ShadowToast.getTextOfLatestToast()); return; }
        for (ContentValues row : dialog.results) if (row.getAsInteger("type") != 11) System.out.println("ROW " + row);
    }
    @Test
    public void bridge() throws Exception {
        TestStore.addStore();
        ConnectionConfigActivity c = open("127.0.0.1:" + TestStore.connector.port(), "admin123");
        ((Spinner) c.findViewById(R.id.spinnerConnType)).setSelection(1);
        c.findViewById(R.id.connect_test).performClick();
        TestStore.settle(); System.out.println("BRIDGE"); dump(c);
        c = open("127.0.0.1:" + TestStore.connector.port(), "admin123");
        ((Spinner) c.findViewById(R.id.spinnerConnType)).setSelection(1);
        c.findViewById(R.id.btn_detect_conn_type).performClick();
        TestStore.settle(); System.out.println("DETECT " + ((Spinner) c.findViewById(R.id.spinnerConnType)).getSelectedItemPosition() + " toast=" + ShadowToast.getTextOfLatestToast());
        c = open("127.0.0.1:" + TestStore.connector.port() + "/?x", "admin123");
        c.findViewById(R.id.connect_test).performClick();
        TestStore.settle(); System.out.println("404"); dump(c);
    }
}
