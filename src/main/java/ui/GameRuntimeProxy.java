package ui;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/** The host side that MainActivity hands the engine. */
public class GameRuntimeProxy implements IPluginRuntimeProxy {
    private final Activity activity;

    public GameRuntimeProxy(Activity activity) {
        this.activity = activity;
    }
}
