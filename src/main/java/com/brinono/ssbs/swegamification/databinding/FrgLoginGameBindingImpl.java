/*
 * Binds the game-login layout to a LoginViewModel. The serverAddress, userName and password fields
 * are two-way bound to the view model's observables of the same names. Four TextInputLayouts show
 * the view model's error observables, and the back and login buttons forward clicks to the view
 * model. Every change is recorded as a bit in mDirtyFlags: observable callbacks, setViewModel and
 * invalidateAll set bits and request a rebind, and executeBindings consumes them. On each pass it
 * re-registers observers and pushes only the affected values to the views, while text typed into a
 * field flows back through an inverse listener.
 */
package com.brinono.ssbs.swegamification.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinono.ssbs.swegamification.R;

/**
 * Implements the generated click Listener so the two OnClickListener objects created in the
 * constructor route clicks back here, tagged with an integer source id.
 */
public class FrgLoginGameBindingImpl extends FrgLoginGameBinding implements com.brinono.ssbs.swegamification.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included bindings.
        sIncludes = null;
        // Views without binding expressions are located by id and stored at slots 10 to 13 of the
        // 14-slot array that mapBindings returns; the other slots are filled from the layout's
        // binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 10);
        sViewsWithIds.put(R.id.imageView, 11);
        sViewsWithIds.put(R.id.sso_tip, 12);
        sViewsWithIds.put(R.id.version, 13);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener passwordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Reads the password EditText's current text and stores it in viewModel.password.
        // mViewModel is read once into a local so a concurrent setViewModel cannot swap it
        // mid-method. If the view model or its password field is null, the typed text is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            //         is viewModel.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.password
            android.databinding.ObservableField<java.lang.String> viewModelPassword = null;
            // viewModel
            com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword = viewModel.password;

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {




                    // Setting the observable notifies its registered callback, which arrives at
                    // onFieldChange case 5, sets dirty bit 0x20 and schedules a rebind of the
                    // password text.
                    viewModelPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back as for the password, but for the serverAddress field into
     * viewModel.serverAddress, which later reaches onFieldChange case 0 and bit 0x1.
     */
    private android.databinding.InverseBindingListener serverAddressandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.serverAddress.get()
            //         is viewModel.serverAddress.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(serverAddress);
            // localize variables for thread safety
            // viewModel
            com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
            // viewModel.serverAddress
            android.databinding.ObservableField<java.lang.String> viewModelServerAddress = null;
            // viewModel.serverAddress != null
            boolean viewModelServerAddressJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelServerAddress = viewModel.serverAddress;

                viewModelServerAddressJavaLangObjectNull = (viewModelServerAddress) != (null);
                if (viewModelServerAddressJavaLangObjectNull) {




                    viewModelServerAddress.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back for the userName field into viewModel.userName, reaching onFieldChange case
     * 4 and bit 0x10.
     */
    private android.databinding.InverseBindingListener userNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.userName.get()
            //         is viewModel.userName.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(userName);
            // localize variables for thread safety
            // viewModel.userName
            android.databinding.ObservableField<java.lang.String> viewModelUserName = null;
            // viewModel
            com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.userName != null
            boolean viewModelUserNameJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelUserName = viewModel.userName;

                viewModelUserNameJavaLangObjectNull = (viewModelUserName) != (null);
                if (viewModelUserNameJavaLangObjectNull) {




                    viewModelUserName.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    // Constructor
    public FrgLoginGameBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root ConstraintLayout, slots 1 to 9 are views with binding expressions,
        // and slots 10 to 13 come from sViewsWithIds, for 14 slots in all.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FrgLoginGameBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable registration slots, ids 0 to 6, matching the cases in
        // onFieldChange and the updateRegistration calls in executeBindings.
        super(bindingComponent, root, 7
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[8]
            , (android.widget.EditText) bindings[5]
            , (android.support.design.widget.TextInputLayout) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (android.support.design.widget.TextInputLayout) bindings[6]
            , (android.support.design.widget.TextInputLayout) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.EditText) bindings[3]
            , (android.support.design.widget.TextInputLayout) bindings[2]
            , (android.widget.TextView) bindings[13]
            );
        // Clears the binding tags that mapBindings used to locate these views.
        this.backBtn.setTag(null);
        this.loginBtn.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.password.setTag(null);
        this.passwordLayout.setTag(null);
        this.serverAddress.setTag(null);
        this.serverAddressLayout.setTag(null);
        this.ssoServerAddressLayout.setTag(null);
        this.userName.setTag(null);
        this.userNameLayout.setTag(null);
        // Associates this binding with the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback6 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so the first executeBindings pass pushes all values and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 (flag 8) is part of every mask tested in executeBindings, so setting
                // it alone forces every block to run. It replaces any pending bits instead of
                // OR-ing them, which is harmless because it already covers them all.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, from any source, means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 1, the viewModel, is accepted. Any other id returns false so the caller
        // knows the variable was not applied. A value of the wrong type fails the cast.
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
        // Bit 0x80 (flag 7) is in all seven value masks. Every observable is therefore re-read
        // from the new view model and re-registered, and observers on the old view model's fields
        // are replaced.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; slot n maps to dirty bit 1 << n,
        // for example slot 4 to 0x10. A true return tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelServerAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelErrorPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelErrorServerAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelErrorSsoServerAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelUserName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelPassword((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelErrorUserName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 signals that the ObservableField's own value changed. Any other property id is
     * ignored and returns false, so no rebind follows.
     */
    private boolean onChangeViewModelServerAddress(android.databinding.ObservableField<java.lang.String> ViewModelServerAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, errorPassword, maps to bit 0x2. The handlers below follow the same pattern for slots
     * 2 to 6.
     */
    private boolean onChangeViewModelErrorPassword(android.databinding.ObservableField<java.lang.String> ViewModelErrorPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorServerAddress(android.databinding.ObservableField<java.lang.String> ViewModelErrorServerAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorSsoServerAddress(android.databinding.ObservableField<java.lang.String> ViewModelErrorSsoServerAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(android.databinding.ObservableField<java.lang.String> ViewModelUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(android.databinding.ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorUserName(android.databinding.ObservableField<java.lang.String> ViewModelErrorUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while binding
        // runs sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String viewModelErrorPassword = null;
        android.databinding.ObservableField<java.lang.String> viewModelErrorPasswordAndroidDatabindingObservableObservableField = null;
        java.lang.String viewModelErrorSsoServerAddress = null;
        android.databinding.ObservableField<java.lang.String> viewModelServerAddressAndroidDatabindingObservableObservableField = null;
        android.databinding.ObservableField<java.lang.String> viewModelErrorServerAddressAndroidDatabindingObservableObservableField = null;
        android.databinding.ObservableField<java.lang.String> viewModelErrorUserNameAndroidDatabindingObservableObservableField = null;
        com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
        java.lang.String viewModelErrorServerAddress = null;
        java.lang.String viewModelServerAddress = null;
        java.lang.String viewModelErrorUserName = null;
        java.lang.String viewModelUserName = null;
        android.databinding.ObservableField<java.lang.String> viewModelUserNameAndroidDatabindingObservableObservableField = null;
        java.lang.String viewModelPassword = null;
        android.databinding.ObservableField<java.lang.String> viewModelPasswordAndroidDatabindingObservableObservableField = null;
        android.databinding.ObservableField<java.lang.String> viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField = null;

        // 0x1ff covers all nine flags, so this skips every read when nothing is dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 is the serverAddress bit, the viewModel bit and the invalidate-all bit. For
            // example, typing in the server field sets only 0x1, so among the value blocks only
            // this one and the setText at 439 run.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.serverAddress
                        viewModelServerAddressAndroidDatabindingObservableObservableField = viewModel.serverAddress;
                    }
                    // When the view model is null, the null registration drops any previous
                    // observer for slot 0. Otherwise it moves the observer onto the current
                    // serverAddress field, which onFieldChange then sees as case 0.
                    updateRegistration(0, viewModelServerAddressAndroidDatabindingObservableObservableField);


                    // A missing view model or field leaves the value null, which is then pushed to
                    // the view.
                    if (viewModelServerAddressAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.serverAddress.get()
                        viewModelServerAddress = viewModelServerAddressAndroidDatabindingObservableObservableField.get();
                    }
            }
            // 0x182 combines the errorPassword bit with the viewModel and invalidate-all bits. The
            // blocks below use the same pattern, one value bit each, for slots 2 to 6.
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorPassword
                        viewModelErrorPasswordAndroidDatabindingObservableObservableField = viewModel.errorPassword;
                    }
                    updateRegistration(1, viewModelErrorPasswordAndroidDatabindingObservableObservableField);


                    if (viewModelErrorPasswordAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.errorPassword.get()
                        viewModelErrorPassword = viewModelErrorPasswordAndroidDatabindingObservableObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorServerAddress
                        viewModelErrorServerAddressAndroidDatabindingObservableObservableField = viewModel.errorServerAddress;
                    }
                    updateRegistration(2, viewModelErrorServerAddressAndroidDatabindingObservableObservableField);


                    if (viewModelErrorServerAddressAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.errorServerAddress.get()
                        viewModelErrorServerAddress = viewModelErrorServerAddressAndroidDatabindingObservableObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorSsoServerAddress
                        viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField = viewModel.errorSsoServerAddress;
                    }
                    updateRegistration(3, viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField);


                    if (viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.errorSsoServerAddress.get()
                        viewModelErrorSsoServerAddress = viewModelErrorSsoServerAddressAndroidDatabindingObservableObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.userName
                        viewModelUserNameAndroidDatabindingObservableObservableField = viewModel.userName;
                    }
                    updateRegistration(4, viewModelUserNameAndroidDatabindingObservableObservableField);


                    if (viewModelUserNameAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.userName.get()
                        viewModelUserName = viewModelUserNameAndroidDatabindingObservableObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPasswordAndroidDatabindingObservableObservableField = viewModel.password;
                    }
                    updateRegistration(5, viewModelPasswordAndroidDatabindingObservableObservableField);


                    if (viewModelPasswordAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.password.get()
                        viewModelPassword = viewModelPasswordAndroidDatabindingObservableObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorUserName
                        viewModelErrorUserNameAndroidDatabindingObservableObservableField = viewModel.errorUserName;
                    }
                    updateRegistration(6, viewModelErrorUserNameAndroidDatabindingObservableObservableField);


                    if (viewModelErrorUserNameAndroidDatabindingObservableObservableField != null) {
                        // read viewModel.errorUserName.get()
                        viewModelErrorUserName = viewModelErrorUserNameAndroidDatabindingObservableObservableField.get();
                    }
            }
        }
        // The click listeners and TextWatchers are attached only on a full invalidation, meaning
        // the constructor or invalidateAll, not on every view model change.
        if ((dirtyFlags & 0x100L) != 0) {

            this.backBtn.setOnClickListener(mCallback5);
            this.loginBtn.setOnClickListener(mCallback6);
            // The TextWatcher's only non-null part is the inverse listener, so each text change in
            // the password field writes back into viewModel.password.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.serverAddress, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, serverAddressandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.userName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, userNameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.password, viewModelPassword);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // A null error clears the error shown on the TextInputLayout.
            this.passwordLayout.setError(viewModelErrorPassword);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.serverAddress, viewModelServerAddress);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.serverAddressLayout.setError(viewModelErrorServerAddress);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.ssoServerAddressLayout.setError(viewModelErrorSsoServerAddress);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, viewModelUserName);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            this.userNameLayout.setError(viewModelErrorUserName);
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



        // Source id 2 comes from mCallback6 on loginBtn and calls onLoginClick. Source id 1 comes
        // from mCallback5 on backBtn and calls onBackClick. Clicks are ignored while no view model
        // is set.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onLoginClick();
                }
                break;
            }
            case 1: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onBackClick();
                }
                break;
            }
        }
    }
    // Listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    /**
     * Created once in the constructor and attached in executeBindings only when flag 8 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.serverAddress
        flag 1 (0x2L): viewModel.errorPassword
        flag 2 (0x4L): viewModel.errorServerAddress
        flag 3 (0x8L): viewModel.errorSsoServerAddress
        flag 4 (0x10L): viewModel.userName
        flag 5 (0x20L): viewModel.password
        flag 6 (0x40L): viewModel.errorUserName
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
      flag mapping end*/
}
