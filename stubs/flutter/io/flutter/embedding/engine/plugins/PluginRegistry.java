// Stand-in for the Flutter engine: the engine's plugins, attached to the engine and to the
// activity that hosts it.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activity;

    public PluginRegistry(Context applicationContext, BinaryMessenger messenger) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger);
    }

    public void add(FlutterPlugin plugin) {
        // There is no duplicate check here, unlike Flutter, which ignores a second plugin of a
        // class already added.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activity);
        }
    }

    /** A new host activity replaces the previous one. */
    public void attachToActivity(Activity host) {
        if (activity != null) detachFromActivity(activity.getActivity());
        activity = new ActivityPluginBinding(host);
        for (FlutterPlugin p : plugins) {
            if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activity);
        }
    }

    /** Only the activity that is attached now detaches the plugins. */
    public void detachFromActivity(Activity host) {
        if (activity == null || activity.getActivity() != host) return;
        for (FlutterPlugin p : plugins) {
            // Plugins only ever get this full detach here; Flutter also sends config-change detach
            // and reattach.
            if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
        }
        activity = null;
    }

    public void removeAll() {
        if (activity != null) detachFromActivity(activity.getActivity());
        for (FlutterPlugin p : plugins) p.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
