/*
 * Stand-in for the LayaAir engine's call into the game script: prints and keeps each call as
 * "method json".
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportJavaFunction {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static void CallBackToJS(Class<?> bridge, String method, Object param) {
        System.out.println("[engine] CallBackToJS " + method + " " + param);
        calls.add(method + " " + param);
    }
}
