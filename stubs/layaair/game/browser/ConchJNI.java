/*
 * Stand-in for the LayaAir engine's script runner: runs nothing, prints and keeps each script.
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConchJNI {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    public static void RunJS(String script) {
        System.out.println("[engine] RunJS " + script);
        scripts.add(script);
    }
}
