/*
 * Shared base for the Ks ad loaders: it turns the string code id into the numeric position id the
 * SDK scene builder needs, and reports event 5 and returns null when the id does not parse as a
 * long.
 */
package ads;

import com.kwad.sdk.api.KsScene;

import adcore.AdListener;

public abstract class BaseAdLoader extends adcore.AdLoader {
    protected KsScene scene = null;

    public BaseAdLoader(String prCode, AdListener prListener) {
        super(prCode, prListener);
    }

    protected KsScene.Builder createSceneBuilder() {
        try {
            long posId = Long.parseLong(codeId);
            return new KsScene.Builder(posId);
        } catch (NumberFormatException prE) {
            notifyEvent(5);
        }
        return null;
    }
}
