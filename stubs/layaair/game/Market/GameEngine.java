/*
 * Stand-in for the LayaAir engine: keeps the options, URL and folders it is given, shows a plain
 * view in place of the game and prints each lifecycle call. It runs no script.
 */
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static String cachePath;

    public final Map<String, String> options = new HashMap<>();
    public IPluginRuntimeProxy runtimeProxy;
    public String gameUrl;
    public String cacheDir;
    public String localCacheDir;
    /** The last lifecycle call: init, pause, resume or destroy. */
    public String state = "";
    private final Context context;
    private View view;

    public GameEngine(Context context) {
        this.context = context;
        File dir = new File(context.getCacheDir(), "LayaCache");
        dir.mkdirs();
        cachePath = dir.getPath();
    }

    /** The engine's cache folder. */
    public static String getCachePath() {
        return cachePath;
    }

    @Override public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) { runtimeProxy = proxy; }
    @Override public void game_plugin_set_option(String key, String value) { options.put(key, value); }
    @Override public void game_plugin_set_gameUrl(String url) { gameUrl = url; }
    @Override public void game_plugin_set_cacheDir(String dir) { cacheDir = dir; }
    @Override public void game_plugin_set_localCacheDir(String dir) { localCacheDir = dir; }

    @Override
    public void game_plugin_init(int threadMode, String cacheDir) {
        this.cacheDir = cacheDir;
        if (gameUrl == null) gameUrl = options.get("gameUrl");
        lifecycle("init " + gameUrl);
    }

    @Override
    public View game_plugin_get_view() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.rgb(24, 48, 72));
        }
        return view;
    }

    @Override public void game_plugin_onPause() { lifecycle("pause"); }
    @Override public void game_plugin_onResume() { lifecycle("resume"); }
    @Override public void game_plugin_onDestory() { lifecycle("destroy"); }

    private void lifecycle(String what) {
        state = what.split(" ")[0];
        System.out.println("[engine] " + what);
    }
}
