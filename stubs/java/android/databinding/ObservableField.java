// Stand-in for the data-binding runtime (android.databinding, newer than 1.3.1): a value holder
// that notifies its callbacks when set to a different value.
package android.databinding;

public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyPropertyChanged(0);
        }
    }
}
