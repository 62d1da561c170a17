// Stand-in for the data-binding runtime (android.databinding, newer than 1.3.1): inflates a
// binding layout and binds its root through the app's mapper (android.databinding.DataBinderMapperImpl).
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static DataBinderMapper sMapper;

    private DataBindingUtil() {
    }

    /**
     * No default DataBindingComponent is set in this app.
     */
    public static Object getDefaultComponent() {
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            // inflate returned the parent; the layout's root is the child just added.
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /**
     * Returns the binding already made for this root, else a new one from the app's mapper.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(Object bindingComponent, View root, int layoutId) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding == null) {
            binding = getMapper().getDataBinder(bindingComponent, root, layoutId);
        }
        return (T) binding;
    }

    private static synchronized DataBinderMapper getMapper() {
        if (sMapper == null) {
            try {
                sMapper = (DataBinderMapper) Class.forName("android.databinding.DataBinderMapperImpl")
                        .newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No data-binding mapper in the app", e);
            }
        }
        return sMapper;
    }
}
