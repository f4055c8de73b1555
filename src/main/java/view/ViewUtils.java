package view;

import android.view.ViewGroup;

/** Holds the layout that the game view lives in. */
public class ViewUtils {
    private static ViewGroup rootLayout;

    public static void setRootLayout(ViewGroup layout) {
        rootLayout = layout;
    }
}
