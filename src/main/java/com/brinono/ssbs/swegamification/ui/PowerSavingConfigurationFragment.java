/*
 * Asks the user to exempt the app from battery optimisation. applicationBatteryIsOptimized tells
 * callers whether the prompt applies, and getInstance stores a request code in the arguments.
 * Confirming opens the system battery optimisation settings through the host activity with that
 * code, so the result arrives in the activity's onActivityResult. Cancelling finishes the host
 * activity.
 */
package com.brinono.ssbs.swegamification.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;

public class PowerSavingConfigurationFragment extends DialogFragment {
    public static final String TAG_FRAGMENT = "PowerSavingConfigurationFragment.TAG_FRAGMENT";
    public final static String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

    /**
     * Request code handed to startActivityForResult; it survives recreation through the saved
     * state.
     */
    private int mRequestCode;

    public static boolean applicationBatteryIsOptimized() {
        // Below Android M the check is skipped and false is returned, because per-app battery
        // optimisation exemption starts at that version.
        boolean isOptimized = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = GMApplication.getInstance().getApplicationContext();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isOptimized = !pm.isIgnoringBatteryOptimizations(packageName);
        }
        return isOptimized;
    }

    public static PowerSavingConfigurationFragment getInstance(int requestCode) {
        PowerSavingConfigurationFragment configFragment = new PowerSavingConfigurationFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(ARG_REQUEST_CODE, requestCode);

        configFragment.setArguments(arguments);
        return configFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the code is read from the arguments; after recreation it comes from
        // the state written in onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            mRequestCode = getArguments().getInt(ARG_REQUEST_CODE);
        } else {
            mRequestCode = savedInstanceState.getInt(ARG_REQUEST_CODE);
        }
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.power_saving_msg)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    dialog.dismiss();
                    // Declining closes the whole host activity, not just the dialog.
                    getActivity().finish();
                })
                .setPositiveButton(android.R.string.yes, (dialog, id) -> {
                    onOk();
                    dialog.dismiss();
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_REQUEST_CODE, mRequestCode);
        super.onSaveInstanceState(outState);
    }

    private void onOk() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The settings screen is started from the activity, not the fragment, so the result is
        // delivered to the activity with mRequestCode unchanged.
        getActivity().startActivityForResult(intent, mRequestCode);
    }
}
