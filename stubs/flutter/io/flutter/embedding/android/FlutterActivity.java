// Stand-in for the Flutter engine: the activity that hosts an engine and attaches its plugins.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = provideFlutterEngine(this);
        if (engine == null) engine = new FlutterEngine(this);
        engine.getPlugins().attachToActivity(this);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * Always true here; Flutter's activity keeps an engine from provideFlutterEngine alive unless
     * its intent asks otherwise.
     */
    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    @Override
    protected void onDestroy() {
        engine.getPlugins().detachFromActivity(this);
        if (shouldDestroyEngineWithHost()) engine.destroy();
        super.onDestroy();
    }
}
