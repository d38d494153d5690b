package app.pagemark;

import android.app.Application;

import app.pagemark.storage.DatabaseHelper;

/**
 * The app's start: hands its context to the database, which opens on first use.
 */
public class PageMarkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper.init(this);
    }
}
