/*
 * Concrete binding for frg_login_choice that turns taps on its two login buttons into calls on the
 * current LoginViewModel. The constructor maps seven views, creates two click forwarders with ids
 * 1 and 2, and calls invalidateAll. The first executeBindings then sees flag 0x2 and attaches
 * those forwarders to loginGameBtn and loginSsoBtn. Each tap reaches _internalCallbackOnClick,
 * which reads mViewModel at that moment, so a model set after binding is still used. The dirty
 * flags are shared state guarded by synchronized(this).
 */
package com.brinono.ssbs.swegamification.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinono.ssbs.swegamification.R;

public class FrgLoginChoiceBindingImpl extends FrgLoginChoiceBinding implements com.brinono.ssbs.swegamification.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have ids but no expressions take slots 3 to 6; the two buttons are slots 1
        // and 2 and the root is slot 0, giving the 7 slots passed to mapBindings.
        sViewsWithIds.put(R.id.linearLayout, 3);
        sViewsWithIds.put(R.id.imageView, 4);
        sViewsWithIds.put(R.id.sso_tip, 5);
        sViewsWithIds.put(R.id.version, 6);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public FrgLoginChoiceBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FrgLoginChoiceBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.loginGameBtn.setTag(null);
        this.loginSsoBtn.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.brinono.ssbs.swegamification.generated.callback.OnClickListener(this, 2);
        // It comes after the callbacks are created because the rebind it requests attaches them to
        // the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the generated id of the viewModel variable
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
            // Sets bit 0 (0x1). executeBindings has no branch for this bit, so a new model does
            // not re-attach listeners, and none is needed because they read mViewModel on each
            // tap.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 is the same viewModel id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
        // Listeners are attached only when bit 0x2 from invalidateAll is set. For example, flags
        // of 0x3 (construction plus setViewModel) enter here, while 0x1 from setViewModel alone
        // skips it.
        if ((dirtyFlags & 0x2L) != 0) {

            this.loginGameBtn.setOnClickListener(mCallback1);
            this.loginSsoBtn.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A tap made before any model is set is ignored without error.
                if (viewModelJavaLangObjectNull) {


                    viewModel.onChoiceGameLoginClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                // Same null guard as case 1, applied to the SSO button.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onChoiceSsoLoginClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
