package com.ixvizo.newdesignassistant.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity that routes action bar, menu and content view calls through an
 * AppCompatDelegate, so AppCompat widgets and the support action bar work on a preference screen.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory and the delegate's onCreate must run before super.onCreate, or views
        // inflated by the framework bypass the AppCompat factory.
        updateEnabledStates().installViewFactory();
        updateEnabledStates().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateEnabledStates().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar2() {
        return updateEnabledStates().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return updateEnabledStates().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Content must go through the delegate; the framework setContentView would skip the
        // AppCompat decor.
        updateEnabledStates().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        updateEnabledStates().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        updateEnabledStates().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        updateEnabledStates().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        updateEnabledStates().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        updateEnabledStates().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateEnabledStates().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateEnabledStates().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateEnabledStates().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        updateEnabledStates().invalidateOptionsMenu();
    }

    /**
     * Creates the delegate lazily, so any lifecycle method may be the first caller; one delegate
     * serves the whole activity lifetime.
     */
    private AppCompatDelegate updateEnabledStates() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
