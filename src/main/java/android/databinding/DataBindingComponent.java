package android.databinding;

/**
 * The app's binding component. The app's layouts use no instance binding adapters, so it has no
 * getters.
 */
public interface DataBindingComponent {
}
