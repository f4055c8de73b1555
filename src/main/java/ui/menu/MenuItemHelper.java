/*
 * Static pass-throughs that set a SupportMenuItem's content description and tooltip text,
 * returning whatever the item's own setter returns.
 */
package ui.menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelper
{
  static public MenuItem setContentDescription(SupportMenuItem menuItem, CharSequence contentDescription)
  {
    return menuItem.setContentDescription(contentDescription);
  }

  static public MenuItem setTooltipText(SupportMenuItem menuItem, CharSequence tooltipText)
  {
    return menuItem.setTooltipText(tooltipText);
  }
}
