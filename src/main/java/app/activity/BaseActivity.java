/*
 * Base activity that stores itself in the activity field during onCreate, so getActivity returns
 * null before then, and hands subclasses the application object cast to App.
 */
package app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.App;

public abstract class BaseActivity extends AppCompatActivity {
    public AppCompatActivity activity;

    protected App getAppInstance(){
        return (App) getApplication();
    }

    public AppCompatActivity getActivity() {
        return activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
