// Stand-in for the data-binding runtime (android.databinding, newer than 1.3.1): the mapper
// contract from a layout id to the binding class. The app supplies the implementation as
// android.databinding.DataBinderMapperImpl, which DataBindingUtil loads.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /**
     * Returns a new binding for the root view of the given layout, or null for a layout that has
     * no binding. bindingComponent is the app's DataBindingComponent (or null).
     */
    public abstract ViewDataBinding getDataBinder(Object bindingComponent, View view, int layoutId);
}
