/*
 * Feeds Bank objects to a spinner with the platform's stock row layouts: one for the closed
 * spinner and one for the open list.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talsatra.app.talsatra.model.Bank;

import java.util.List;

/**
 * Spinner rows showing each Bank's title; getItem gives the Bank back.
 */
public class BankSpinnerAdapter extends ArrayAdapter<Bank> {

    public BankSpinnerAdapter(Context context, List<Bank> banks) {
        // ArrayAdapter fills each row's text from the item's toString.
        super(context, android.R.layout.simple_spinner_item, banks);
        // Without this the drop-down list would reuse the closed-spinner row layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
