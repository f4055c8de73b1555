/*
 * Stand-in for the LayaAir engine's runtime singleton: counts and prints URL refreshes.
 */
package layaair.game.conch;

public class LayaConch5 {
    private static final LayaConch5 instance = new LayaConch5();
    public int refreshes;

    public static LayaConch5 GetInstance() {
        return instance;
    }

    public void game_plugin_onUrlRefresh() {
        refreshes++;
        System.out.println("[engine] url refresh");
    }
}
