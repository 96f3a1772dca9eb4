package tortalio.tutan.apps13;

import android.app.Application;

/**
 * The application; the running instance serves as the context of classes that have none.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
