/*
 * Mutable fields with no logic; MainActivity reaches flutterJni through the owner of
 * PrinterPlugin.getInstance().
 */
package loader;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/**
 * The engine loader's parts: its JNI and its worker pool.
 */
public final class EngineConfig {
    public boolean initialized;
    public FlutterJNI flutterJni;
    public ExecutorService executor;
}
