/*
 * Stand-in for the LayaAir engine: what the host hands the engine so the engine can reach it.
 * The stand-in engine asks nothing of it.
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
