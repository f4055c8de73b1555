/*
 * A singleton privacy controller handed to the SDK config. It denies location and phone-state
 * access, and allows MAC address, OAID, network state, storage permission use and
 * installed-package queries.
 */
package ads;

import com.kwad.sdk.api.KsCustomController;

public class AdCustomController extends KsCustomController {
    private AdCustomController() {
    }

    public static AdCustomController getInstance() {
        return AdCustomController.ControllerHolder.INSTANCE;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization ensures only one instance is built.
     */
    private static abstract class ControllerHolder {
        private static final AdCustomController INSTANCE = new AdCustomController();
    }

    @Override
    public boolean canReadLocation() {
        return false;
    }

    @Override
    public boolean canUseMacAddress() {
        return true;
    }

    @Override
    public boolean canUsePhoneState() {
        return false;
    }

    @Override
    public boolean canUseOaid() {
        return true;
    }

    @Override
    public boolean canUseNetworkState() {
        return true;
    }

    @Override
    public boolean canUseStoragePermission() {
        return true;
    }

    @Override
    public boolean canReadInstalledPackages() {
        return true;
    }
}
