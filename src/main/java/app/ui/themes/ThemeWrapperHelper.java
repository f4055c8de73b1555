/*
 * Wraps a view's Context in a ContextThemeWrapper built from the themeOverlay style attribute,
 * then layers any theme set directly in the view attributes on top. wrapWithTheme reads the
 * overlay first, including through defStyleAttr and defStyleRes, and returns the context unchanged
 * when there is no overlay or the context already carries that overlay. Only when a wrapper is
 * created are the theme attributes read and applied to it.
 */
package app.ui.themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * 从视图属性中读取样式主题，并在需要时用它包装 Context。
 *
 * 读取的属性：
 * <ul>
 *     <li>{@code android:theme} 与 {@code theme} - 额外应用到包装后 Context 的主题</li>
 *     <li>{@code themeOverlay} - 用于包装 Context 的主题，可来自 {@code defStyleAttr} 或 {@code defStyleRes}</li>
 * </ul>
 */
public abstract class ThemeWrapperHelper
{
  private static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, app.resources.Attrs.theme};
  private static final int[] STYLE_ATTRS = new int[]{app.resources.Attrs.themeOverlay};

  private static int resolveThemeResId(Context context, AttributeSet attrs)
  {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);

    // Index 0 matches android.R.attr.theme and index 1 the app theme attribute, in THEME_ATTRS
    // order; the platform attribute wins when both are set, and 0 means neither was found.
    int themeResId = typedArray.getResourceId(0, 0);
    int widgetThemeResId = typedArray.getResourceId(1, 0);
    typedArray.recycle();


    return themeResId != 0 ? themeResId : widgetThemeResId;
  }

  private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    // Passing defStyleAttr and defStyleRes lets themeOverlay come from a default style as well as
    // from the XML attributes; a result of 0 means no overlay.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
    int themeResId = typedArray.getResourceId(0, 0);
    typedArray.recycle();


    return themeResId;
  }

  static public Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    int styleThemeResId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);

    // Prevents stacking a second wrapper when the context was already wrapped with this same
    // overlay.
    boolean sameTheme =
        (context instanceof ContextThemeWrapper)
            && ((ContextThemeWrapper) context).getThemeResId() == styleThemeResId;
    boolean needThemeWrap = styleThemeResId != 0 && sameTheme == false;

    if (needThemeWrap)
    {
      Context themedContext = new ContextThemeWrapper(context, styleThemeResId);

      // Theme attributes are read from the unwrapped context, and applyStyle with force true lets
      // them override values the overlay set.
      int themeResId = resolveThemeResId(context, attrs);
      if (themeResId != 0)
      { // Apply a theme resource if present
        themedContext.getTheme().applyStyle(themeResId, true);
      }

      return themedContext;
    }
    else
      return context;
  }
}
