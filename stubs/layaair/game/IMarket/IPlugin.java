/*
 * Stand-in for the LayaAir engine (not served by any registry): the plug-in face of the engine
 * that MainActivity drives. It runs no script.
 */
package layaair.game.IMarket;

import android.view.View;

public interface IPlugin {
    void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);

    void game_plugin_set_option(String key, String value);

    void game_plugin_set_gameUrl(String url);

    void game_plugin_set_cacheDir(String dir);

    void game_plugin_set_localCacheDir(String dir);

    void game_plugin_init(int threadMode, String cacheDir);

    View game_plugin_get_view();

    void game_plugin_onPause();

    void game_plugin_onResume();

    void game_plugin_onDestory();
}
