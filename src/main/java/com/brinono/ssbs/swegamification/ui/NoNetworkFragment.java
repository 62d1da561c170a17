/*
 * Shows a fixed no-network screen by inflating its layout. It does not attach the view to the
 * container, because the fragment manager adds the returned view itself.
 */
package com.brinono.ssbs.swegamification.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinono.ssbs.swegamification.R;

public class NoNetworkFragment extends Fragment {
    public static final String TAG = "NoNetworkFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_no_network, container, false);
    }
}
