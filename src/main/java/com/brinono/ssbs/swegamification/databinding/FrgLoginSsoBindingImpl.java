/*
 * Keeps the SSO login screen's views in step with a LoginViewModel. Setting the model, or a change
 * in one of its two observable fields, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings then takes and clears those bits, re-registers on whichever field may have been
 * replaced, and pushes the address text and the error into the views. Edits in the address field
 * travel back through the inverse listener, and button clicks reach the model through numbered
 * callbacks; mDirtyFlags is guarded by synchronizing on this binding.
 */
package com.brinono.ssbs.swegamification.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinono.ssbs.swegamification.R;

/**
 * Binds the SSO server address field and its error label to LoginViewModel, the address in both
 * directions. Clicks on the back and SSO login buttons reach the model through
 * _internalCallbackOnClick.
 */
public class FrgLoginSsoBindingImpl extends FrgLoginSsoBinding implements com.brinono.ssbs.swegamification.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other layouts, so there are no included bindings to map.
        sIncludes = null;
        // Slots 0 to 4 hold the root and the tagged, bound views; the views with an id only take
        // slots 5 to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 5);
        sViewsWithIds.put(R.id.imageView, 6);
        sViewsWithIds.put(R.id.sso_tip, 7);
        sViewsWithIds.put(R.id.version, 8);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener ssoServerAddressandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Called by the text watcher attached in executeBindings whenever the address field's text
        // changes; the text is written into viewModel.ssoServerAddress, and is dropped when the
        // model or that field is null.
        @Override
        public void onChange() {
            // Inverse of viewModel.ssoServerAddress.get()
            //         is viewModel.ssoServerAddress.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(ssoServerAddress);
            // localize variables for thread safety
            // viewModel.ssoServerAddress != null
            boolean viewModelSsoServerAddressJavaLangObjectNull = false;
            // viewModel
            com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
            // viewModel.ssoServerAddress
            android.databinding.ObservableField<java.lang.String> viewModelSsoServerAddress = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSsoServerAddress = viewModel.ssoServerAddress;

                viewModelSsoServerAddressJavaLangObjectNull = (viewModelSsoServerAddress) != (null);
                if (viewModelSsoServerAddressJavaLangObjectNull) {




                    // Setting the field notifies its observers, this binding among them through
                    // slot 0, so flag 0x1 is set and the next pass writes the same text back to
                    // the view.
                    viewModelSsoServerAddress.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    // Constructor
    public FrgLoginSsoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a nine-entry array by walking the root's view tree, and the private
        // constructor then unpacks that array by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FrgLoginSsoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable fields this binding can watch: registration slot 0 for the
        // address and slot 1 for the error, as used in executeBindings and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.support.design.widget.TextInputLayout) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        // Layout tags were only needed to find the views, so they are cleared; setRootTag then
        // stores this binding on the root.
        this.backBtn.setTag(null);
        this.loginSsoBtn.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ssoServerAddress.setTag(null);
        this.ssoServerAddressLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 1);
        // Both click listeners exist before invalidateAll, so the first pass, which attaches them,
        // never hands a button a null listener.
        mCallback4 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: 0x8 alone falls inside the masks 0xf, 0xd and 0xe, so
                // it makes a pass refresh every view and reattach the listeners.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the all-ones start value of mDirtyFlags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1: viewModel
        if (1 == variableId) {
            setViewModel((com.brinono.ssbs.swegamification.ui.login.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.brinono.ssbs.swegamification.ui.login.LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so the next pass re-reads and re-registers both fields
            // from the new model. notifyPropertyChanged(1) then tells this binding's own observers
            // that viewModel changed.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the address field, 1 for the
        // error field.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSsoServerAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelErrorSsoServerAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSsoServerAddress(android.databinding.ObservableField<java.lang.String> ViewModelSsoServerAddress, int fieldId) {
        // ObservableField reports a new value with field id 0; returning true tells the base class
        // that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorSsoServerAddress(android.databinding.ObservableField<java.lang.String> ViewModelErrorSsoServerAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are taken and cleared under the lock, so a change that arrives during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSsoServerAddress = null;
        android.databinding.ObservableField<java.lang.String> viewModelSsoServerAddressAndroidDatabindingObservableObservableField = null;
        java.lang.String viewModelErrorSsoServerAddress = null;
        android.databinding.ObservableField<java.lang.String> viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField = null;
        com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd = 0x8 (full invalidate) | 0x4 (new model) | 0x1 (ssoServerAddress changed).
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.ssoServerAddress
                        viewModelSsoServerAddressAndroidDatabindingObservableObservableField = viewModel.ssoServerAddress;
                    }
                    // Moves slot 0's listener to the field just read; with a null model the field
                    // is null and the old listener is dropped. Example: switching from model A to
                    // model B sets 0x4, so slot 0 now watches B's field, and later edits to A's
                    // field set no flags.
                    updateRegistration(0, viewModelSsoServerAddressAndroidDatabindingObservableObservableField);


                    if (viewModelSsoServerAddressAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.ssoServerAddress.get()
                        viewModelSsoServerAddress = viewModelSsoServerAddressAndroidDatabindingObservableObservableField.get();
                    }
            }
            // 0xe = 0x8 | 0x4 | 0x2 (errorSsoServerAddress).
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorSsoServerAddress
                        viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField = viewModel.errorSsoServerAddress;
                    }
                    // Slot 1 follows the error field in the same way.
                    updateRegistration(1, viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField);


                    if (viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.errorSsoServerAddress.get()
                        viewModelErrorSsoServerAddress = viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            // Only a full invalidate (0x8) attaches the click listeners and the text watcher; a
            // model change alone does not, as the callbacks read mViewModel when they run.
            this.backBtn.setOnClickListener(mCallback3);
            this.loginSsoBtn.setOnClickListener(mCallback4);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ssoServerAddress, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ssoServerAddressandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // With a null model or field the local stays null, so setViewModel(null) pushes null
            // text into the field.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.ssoServerAddress, viewModelSsoServerAddress);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Passing null, as when no error is set or the model is null, clears the error shown
            // under the field.
            this.ssoServerAddressLayout.setError(viewModelErrorSsoServerAddress);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;



        // 1 is back, 2 is SSO login, as set in the constructor.
        switch(sourceId) {
            case 1: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click with no model set does nothing.
                if (viewModelJavaLangObjectNull) {

                    viewModel.onBackClick();
                }
                break;
            }
            case 2: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onLoginSsoClick();
                }
                break;
            }
        }
    }
    // Listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.ssoServerAddress
        flag 1 (0x2L): viewModel.errorSsoServerAddress
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
      flag mapping end*/
}
