package ui.binding;

import cropper.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.canhub.cropper.CropImageView;

/**
 * The [binding class][androidx.viewbinding.ViewBinding] for a layout whose root is a {@link CropImageView}.
 */
public final class CropViewBinding implements ViewBinding
{
  private final CropImageView rootView;

  public final CropImageView cropImageView;

  private CropViewBinding(CropImageView rootView, CropImageView cropImageView)
  {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
  }

  @Override
  public CropImageView getRoot()
  {
    return rootView;
  }

  /**
   * Inflates the layout using the specified LayoutInflater.
   * If `attachToParent` is true, attaches to `parent`.
   */
  public static CropViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
  {
    View root = inflater.inflate(LayoutIds.cropImageLayout, parent, false);
    if (attachToParent)
    {
      parent.addView(root);
    }
    return CropViewBinding.bind(root);
  }

  static public CropViewBinding inflate(LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }

  /**
   * Binds the given root view.
   *
   * @param rootView The view returned by [.getRoot].
   * @return The binding for this inflated view.
   */
  static public CropViewBinding bind(View rootView)
  {
    if (rootView == null)
    {
      throw new NullPointerException("rootView");
    }
    CropImageView cropImageView = (CropImageView) rootView;
    return new CropViewBinding((CropImageView) rootView, cropImageView);
  }
}
