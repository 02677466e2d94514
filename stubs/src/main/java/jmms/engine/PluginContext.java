// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

/**
 * The context the engine hands to its plug-ins.
 */
public class PluginContext {
}
