package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.database.StoreDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    @Test
    public void addTestAndSaveConnection() throws Exception {
        TestStore.addStore();
        Intent started = new Intent(MainApp.getInstance(), ConnectionConfigActivity.class);

        ConnectionConfigActivity config = Robolectric.buildActivity(ConnectionConfigActivity.class, started).setup().get();
        ((EditText) config.findViewById(R.id.store_url)).setText("127.0.0.1:" + TestStore.connector.port());
        ((EditText) config.findViewById(R.id.username)).setText("admin");
        ((EditText) config.findViewById(R.id.password)).setText("admin123");
        config.findViewById(R.id.connect_test).performClick();
        TestStore.settle();
        ConnectionTestDialog dialog = (ConnectionTestDialog) config.getSupportFragmentManager().findFragmentByTag("TestConnectionResultDialog");
        for (ContentValues row : dialog.results) System.out.println("ROW " + row);
        System.out.println("TITLE " + ((EditText) config.findViewById(R.id.store_title)).getText());

        config.findViewById(R.id.connect_save).performClick();
        TestStore.settle();
        assertTrue(config.isFinishing());
        for (ResultStatus r : new StoreDao(config).getStores()) System.out.println("LIST " + r.getMessage() + " " + r.getCode());
        System.out.println("CURRENT " + MainApp.getInstance().getCurrentConnection().title + " " + MainApp.getInstance().getCurrentConnection().id);
        System.out.println("PUSH " + TestStore.connector.pushRegistrations());
    }
}
