/*
 * Turns a layout resource id plus its inflated root view into the binding for that layout. A
 * static SparseIntArray, filled once when the class loads, maps each of the six layout ids to a
 * small local constant. getDataBinder looks the id up, checks the root's tag against the one name
 * expected for that layout, and builds the binding with the component cast to
 * DataBindingComponent.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.databinding.FrgLoginBindingImpl;
import com.brinono.ssbs.swegamification.databinding.FrgLoginChoiceBindingImpl;
import com.brinono.ssbs.swegamification.databinding.FrgLoginGameBindingImpl;
import com.brinono.ssbs.swegamification.databinding.FrgLoginSsoBindingImpl;
import com.brinono.ssbs.swegamification.databinding.FrgNavigationDrawerBindingImpl;
import com.brinono.ssbs.swegamification.databinding.MainContentBindingImpl;

/**
 * Maps each of the app's binding layouts to its binding class. The root view's tag must name the
 * layout ("layout/<name>_0"); a layout that is not listed has no binding and gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * kept free to mean an unlisted layout.
   */
  private static final int LAYOUT_FRGLOGIN = 1;

  private static final int LAYOUT_FRGLOGINCHOICE = 2;

  private static final int LAYOUT_FRGLOGINGAME = 3;

  private static final int LAYOUT_FRGLOGINSSO = 4;

  private static final int LAYOUT_FRGNAVIGATIONDRAWER = 5;

  private static final int LAYOUT_MAINCONTENT = 6;

  /**
   * Sized for the six entries put in the static block below; after that block it is only read.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_login, LAYOUT_FRGLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_login_choice, LAYOUT_FRGLOGINCHOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_login_game, LAYOUT_FRGLOGINGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_login_sso, LAYOUT_FRGLOGINSSO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frg_navigation_drawer, LAYOUT_FRGNAVIGATIONDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_content, LAYOUT_MAINCONTENT);
  }

  @Override
  public ViewDataBinding getDataBinder(Object component, View view, int layoutId) {
    // For an unlisted id, get gives 0, the test below fails and the method falls through to return
    // null without touching the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch, so a listed layout whose root has no tag fails with
      // RuntimeException rather than IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRGLOGIN: {
          // equals is called on the literal, so a tag that is not a String, or that names another
          // layout, fails here, and the exception reports what was received.
          if ("layout/frg_login_0".equals(tag)) {
            // A null component passes the cast; a non-null one that is not a DataBindingComponent
            // throws ClassCastException.
            return new FrgLoginBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for frg_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGLOGINCHOICE: {
          if ("layout/frg_login_choice_0".equals(tag)) {
            return new FrgLoginChoiceBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for frg_login_choice is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGLOGINGAME: {
          if ("layout/frg_login_game_0".equals(tag)) {
            return new FrgLoginGameBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for frg_login_game is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGLOGINSSO: {
          if ("layout/frg_login_sso_0".equals(tag)) {
            return new FrgLoginSsoBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for frg_login_sso is invalid. Received: " + tag);
        }
        case  LAYOUT_FRGNAVIGATIONDRAWER: {
          if ("layout/frg_navigation_drawer_0".equals(tag)) {
            return new FrgNavigationDrawerBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for frg_navigation_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINCONTENT: {
          if ("layout/main_content_0".equals(tag)) {
            return new MainContentBindingImpl((DataBindingComponent) component, view);
          }
          throw new IllegalArgumentException("The tag for main_content is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unlisted layouts, since each listed case either returns or throws.
    return null;
  }
}
