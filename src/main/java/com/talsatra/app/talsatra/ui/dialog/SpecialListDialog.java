/*
 * Shows a list dialog whose rows come from AskPriceForm entries. On creation it looks for a
 * listener among the fragments of its manager. If that listener already holds the list, the rows
 * fill at once. Otherwise AskPriceForm.loadAll fetches the list, stores it back in the listener
 * and fills the adapter, while a failed load reports through showError and closes the dialog. A
 * tap maps the row position to the same list and asks MainActivity to open the create screen.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AskPriceForm;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * Lists the categories a price can be asked for; a tap opens the create screen for it. The list
 * is kept by the screen that shows the dialog (an OnSpecialSelectedListener among the fragments
 * of the manager it is shown on), so it is loaded once.
 */
public class SpecialListDialog extends DialogFragment {

    public interface OnSpecialSelectedListener {
        List<AskPriceForm> getItems();

        void setItems(List<AskPriceForm> items);

        void showError(int statusCode, String message);
    }

    /**
     * Created anew in every onCreateDialog. Because the AlertDialog holds this adapter, rows that
     * showItems adds after the dialog appears still show up in it.
     */
    private ArrayAdapter<String> adapter;
    /**
     * The forms behind the rows, in the same order as the adapter, so a row index picks the
     * matching form.
     */
    private List<AskPriceForm> items;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        final OnSpecialSelectedListener listener = findListener();
        if (listener.getItems() != null) {
            showItems(listener.getItems());
        } else {
            AskPriceForm.loadAll(requireContext(), new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.success) {
                        listener.setItems((List<AskPriceForm>) response.data);
                        showItems(listener.getItems());
                    } else {
                        // When the server gives no error text, null is passed along with the code.
                        // The dialog is then dismissed allowing state loss, since the answer may
                        // arrive after its state was saved.
                        listener.showError(response.code, response.errors.isEmpty() ? null : response.errors.get(0));
                        dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onError(String message) {
                    listener.showError(0, message);
                    dismissAllowingStateLoss();
                }
            });
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_category)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AskPriceForm form = items.get(which);
                        ((MainActivity) requireActivity()).showAskPriceCreate(form.categoryId, form.title);
                    }
                })
                .create();
    }

    private void showItems(List<AskPriceForm> forms) {
        items = forms;
        adapter.clear();
        for (AskPriceForm form : forms) {
            adapter.add(form.title);
        }
    }

    private OnSpecialSelectedListener findListener() {
        // The first fragment of the manager that implements the interface is used.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof OnSpecialSelectedListener) {
                return (OnSpecialSelectedListener) fragment;
            }
        }
        return null;
    }
}
