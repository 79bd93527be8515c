package app.activity;

import android.os.Bundle;
import android.support.v7.a.d;

import app.App;

public abstract class BaseActivity extends d {
    public d activity;

    protected App getAppInstance(){
        return (App) getApplication();
    }

    public d getActivity() {
        return activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is null until onCreate has run.
        activity = this;
    }
}
