/*
 * Builds an AlertDialog from the three arguments that newInstance stores, and reads them back in
 * onCreateDialog. Both click listeners share one checked array: the multi-choice listener edits it
 * in place and the OK listener counts it. mListener is a plain field, so the host must call
 * setMultiSelectDialogListener after every creation or recreation. While it is null, OK does
 * nothing but close the dialog. Cancel only closes it.
 */
package com.brinono.ssbs.swegamification.news.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Multi-choice dialog whose first entry is "All": checking or unchecking it does the same to every
 * entry, and it is checked exactly while all the others are. OK hands the flags to the listener,
 * or reports that fewer than the minimum of entries (after "All") are checked. The flags live in
 * the arguments, so they survive recreation; the listener must be set again by the host.
 */
public class MultiSelectDialog extends DialogFragment {

    private static final String ARG_VALUES = "values";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_MIN_SELECTED = "min_selected";

    private MultiSelectDialogListener mListener;

    /**
     * Index i of checked is the flag of entry i of displayValues, with "All" at index 0.
     * minSelected counts only the later entries, so a value of 1 requires at least one real entry.
     */
    public static MultiSelectDialog newInstance(ArrayList<String> displayValues, boolean[] checked, int minSelected) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_VALUES, displayValues);
        args.putBooleanArray(ARG_CHECKED, checked);
        args.putInt(ARG_MIN_SELECTED, minSelected);
        MultiSelectDialog dialog = new MultiSelectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setMultiSelectDialogListener(MultiSelectDialogListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> values = getArguments().getStringArrayList(ARG_VALUES);
        // Final so the anonymous listeners can capture it. They change this array in place, so the
        // OK listener sees the result of every click.
        final boolean[] checked = getArguments().getBooleanArray(ARG_CHECKED);
        final int minSelected = getArguments().getInt(ARG_MIN_SELECTED);

        return new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(values.toArray(new String[0]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The list view updates only the tapped row by itself, so the loop
                                // at the end copies every flag from the array into the rows,
                                // including those changed as a side effect.
                                ListView listView = ((AlertDialog) dialog).getListView();
                                checked[which] = isChecked;
                                // Tapping "All" copies its new state to every entry. With 4
                                // entries, checking index 0 gives {true, true, true, true}.
                                if (which == 0) {
                                    for (int i = 1; i < checked.length; i++) {
                                        checked[i] = isChecked;
                                    }
                                } else {
                                    // Any other tap sets "All" exactly when every other entry is
                                    // checked. With 4 entries, 3 checked equals length - 1 = 3, so
                                    // index 0 becomes true. Unchecking one drops the count to 2
                                    // and clears it.
                                    checked[0] = countChecked(checked) == checked.length - 1;
                                }
                                for (int i = 0; i < checked.length; i++) {
                                    listView.setItemChecked(i, checked[i]);
                                }
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener == null) {
                            return;
                        }
                        // countChecked skips index 0, so "All" itself never counts. With
                        // minSelected 2 and a single entry checked, minCountNotSelected is called
                        // instead of onFinishDialog.
                        if (countChecked(checked) < minSelected) {
                            mListener.minCountNotSelected();
                        } else {
                            mListener.onFinishDialog(checked);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The number of checked entries after "All".
     */
    private static int countChecked(boolean[] checked) {
        int count = 0;
        for (int i = 1; i < checked.length; i++) {
            if (checked[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * While a listener is set, each OK press calls exactly one of these. The items passed on are
     * the array the dialog edits, with the "All" flag still at index 0.
     */
    public interface MultiSelectDialogListener {
        void minCountNotSelected();

        void onFinishDialog(boolean[] items);
    }
}
