package io.flutter.embedding.engine.plugins;

/**
 * Stand-in for Flutter's PluginRegistry (the Flutter engine is not served on Maven Central): an
 * added plugin is attached to the engine at once.
 */
public interface PluginRegistry {
    /**
     * The only method; Flutter's registry can also look up and remove plugins.
     */
    void add(FlutterPlugin plugin);
}
