/*
 * Shows the optional banner extras, a print direction plus the punch, white and lifa groups, and
 * writes each choice back to the parent fragment through OptionsListener, which holds all the
 * state. initViews finds the views, creates empty item grids and wires the clicks. onResume then
 * shows each group whose key has items and fills its grid with those items and the parent's saved
 * selections. White and lifa cannot both be on, and turning a group off resets every one of its
 * item values in the parent. apply does nothing and isValid always returns true, so this page
 * never blocks moving on.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.adapter.CheckBoxAdapter;
import com.talsatra.app.talsatra.adapter.TextFieldAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.BannerItem;
import com.talsatra.app.talsatra.productorder.ValidatablePage;

import java.util.ArrayList;
import java.util.List;

public class BannerOptionsFragment extends BaseFragment implements ValidatablePage {

    /**
     * Parent fragment set in onAttach; it owns every value this page edits, addressed by item id.
     */
    private OptionsListener listener;

    /**
     * Each group has a clickable holder row, an inner box holding its item grid that is shown only
     * while the group is on, and a card that stays as the layout set it until onResume finds items
     * for it. punchOptionHolder holds the two punch radio choices.
     */
    private LinearLayout punchHolder, punchBoxHolder, punchOptionHolder;
    private LinearLayout lifaHolder, lifaBoxHolder;
    private LinearLayout whiteHolder, whiteBoxHolder;
    private LinearLayout morePunchHolder;
    private LinearLayout punchFourHolder;
    private View punchCard;

    private PersianCheckbox punchCheckbox;
    private RadioButton morePunchRadio, punchFourRadio;
    private PersianTextView verticalDirectionTxt, horizontalDirectionTxt;
    private CheckBox lifaCheckbox, whiteCheckbox;
    private View lifaCard;
    private View whiteCard;
    /**
     * Punch and white items take text values, while lifa items take a checked state.
     */
    private CheckBoxAdapter lifaAdapter;
    private TextFieldAdapter whiteAdapter, punchAdapter;


    /**
     * Nothing to apply here: every change is pushed to the listener as soon as it is made.
     */
    @Override
    public void apply() {

    }

    @Override
    public boolean isValid() {
        return true;
    }

    public BannerOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * onAttach throws unless getParentFragment() implements OptionsListener. initViews and several click handlers rely
     * on this and call listener without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OptionsListener) {
            listener = (OptionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_special_options, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void bindClickListeners() {


        // Direction codes sent to the listener are 1 for horizontal and 2 for vertical; the two
        // backgrounds swap to mark the chosen one.
        horizontalDirectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setDirection(1);
                }
                horizontalDirectionTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.direction_type_selected_background));
                verticalDirectionTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.background_border_gray));
            }
        });

        verticalDirectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setDirection(2);
                }
                horizontalDirectionTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.background_border_gray));
                verticalDirectionTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.direction_type_selected_background));
            }
        });

        punchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tap toggles the checkbox. Turning punch off also clears both radios,
                // hides the per-item box and sets every punch item to "0" in the parent, then
                // redraws the grid so it shows the reset values.
                punchCheckbox.setChecked(!punchCheckbox.isChecked());
                punchOptionHolder.setVisibility(punchCheckbox.isChecked() ? View.VISIBLE : View.GONE);
                if (!punchCheckbox.isChecked()) {
                    morePunchRadio.setChecked(false);
                    punchFourRadio.setChecked(false);
                    punchBoxHolder.setVisibility(View.GONE);
                    List<BannerItem> punchItems = listener.getBannerItems("key_banner_punch");
                    for (int i = 0; i < punchItems.size(); i++) {
                        listener.setPunchValue(punchItems.get(i).id, "0");
                    }
                    punchAdapter.notifyDataSetChanged();
                }
            }
        });

        // Fires only when the checked state really changes, including changes made by setChecked
        // in the other handlers. Choosing the per-item option or turning punch off sends
        // setPunchEnabled(false) if it was checked; choosing four sends true.
        punchFourRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.setPunchEnabled(isChecked);
            }
        });

        morePunchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to per-item entry without resetting values, so the "1" values left by
                // the four option stay until edited.
                morePunchRadio.setChecked(true);
                punchFourRadio.setChecked(false);
                punchAdapter.notifyDataSetChanged();
                punchBoxHolder.setVisibility(View.VISIBLE);
            }
        });

        punchFourHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The four option sets every punch item to "1"; with four punch items, all
                    // four ids get "1". It is shown only when there are at least four items.
                    List<BannerItem> punchItems = listener.getBannerItems("key_banner_punch");
                    for (int i = 0; i < punchItems.size(); i++) {
                        listener.setPunchValue(punchItems.get(i).id, "1");
                    }
                    punchAdapter.notifyDataSetChanged();
                }
                morePunchRadio.setChecked(false);
                punchFourRadio.setChecked(true);
                punchBoxHolder.setVisibility(View.GONE);
            }
        });

        whiteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // White and lifa exclude each other: a tap while lifa is checked only shows a
                // message and changes nothing. Turning white off resets every white item to "0".
                if (lifaCheckbox.isChecked()) {
                    UiUtils.showMessage(context, getString(R.string.cant_request_lifa_and_white));
                    return;
                }
                whiteCheckbox.setChecked(!whiteCheckbox.isChecked());
                whiteBoxHolder.setVisibility(whiteCheckbox.isChecked() ? View.VISIBLE : View.GONE);
                if (!whiteCheckbox.isChecked()) {
                    List<BannerItem> whiteItems = listener.getBannerItems("key_banner_white");
                    for (int i = 0; i < whiteItems.size(); i++) {
                        listener.setWhiteValue(whiteItems.get(i).id, "0");
                    }
                    whiteAdapter.notifyDataSetChanged();
                }

            }
        });

        lifaHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the white rule; turning lifa off sets every lifa item to false.
                if (whiteCheckbox.isChecked()) {
                    UiUtils.showMessage(context, getString(R.string.cant_request_lifa_and_white));
                    return;
                }
                lifaCheckbox.setChecked(!lifaCheckbox.isChecked());
                lifaBoxHolder.setVisibility(lifaCheckbox.isChecked() ? View.VISIBLE : View.GONE);

                if (!lifaCheckbox.isChecked()) {
                    List<BannerItem> lifaItems = listener.getBannerItems("key_banner_lifa");
                    for (int i = 0; i < lifaItems.size(); i++) {
                        listener.setLifaValue(lifaItems.get(i).id, false);
                    }
                    lifaAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initViews() {
        // Requires the layout to give mainLayout a LayoutTransition. Enabling CHANGING with a 200
        // ms duration animates the size changes when boxes are shown or hidden.
        ViewGroup mainLayout = (ViewGroup) rootView.findViewById(R.id.mainLayout);
        LayoutTransition transition = mainLayout.getLayoutTransition();
        transition.setDuration(200);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        horizontalDirectionTxt = (PersianTextView) rootView.findViewById(R.id.directionHorizontalTxt);
        verticalDirectionTxt = (PersianTextView) rootView.findViewById(R.id.directionVerticalTxt);

        punchCheckbox = (PersianCheckbox) rootView.findViewById(R.id.punchChx);
        punchHolder = (LinearLayout) rootView.findViewById(R.id.punchHolder);
        morePunchRadio = (RadioButton) rootView.findViewById(R.id.morePunchRadio);
        morePunchHolder = (LinearLayout) rootView.findViewById(R.id.morePunchHolder);
        punchFourRadio = (RadioButton) rootView.findViewById(R.id.punchFourRadio);
        punchFourHolder = (LinearLayout) rootView.findViewById(R.id.punchFourHolder);

        whiteCheckbox = (CheckBox) rootView.findViewById(R.id.whiteChx);
        whiteHolder = (LinearLayout) rootView.findViewById(R.id.whiteHolder);

        lifaCheckbox = (CheckBox) rootView.findViewById(R.id.lifaChx);
        lifaHolder = (LinearLayout) rootView.findViewById(R.id.lifaHolder);
        punchOptionHolder = (LinearLayout) rootView.findViewById(R.id.punchOptionHolder);

        punchBoxHolder = (LinearLayout) rootView.findViewById(R.id.punchBoxHolder);
        lifaBoxHolder = (LinearLayout) rootView.findViewById(R.id.lifaBoxHolder);
        whiteBoxHolder = (LinearLayout) rootView.findViewById(R.id.whiteBoxHolder);

        lifaCard = rootView.findViewById(R.id.lifaCard);
        whiteCard = rootView.findViewById(R.id.whiteCard);
        punchCard = rootView.findViewById(R.id.punchCard);

        // The four option needs at least four punch items: 3 items hide it, while 4 or more show
        // it. This is decided once, from the list present at view creation.
        List<BannerItem> punchItems = listener.getBannerItems("key_banner_punch");
        if (punchItems.size() < 4) {
            punchFourHolder.setVisibility(View.GONE);
        } else {
            punchFourHolder.setVisibility(View.VISIBLE);
        }

        RecyclerView punchRecyclerview = (RecyclerView) rootView.findViewById(R.id.punchRecyclerview);
        // All three adapters start empty; onResume fills them from the listener.
        punchAdapter = new TextFieldAdapter(new ArrayList<BannerItem>(), new TextFieldAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int id, String value) {
                if (listener != null) {
                    listener.setPunchValue(id, value);
                }
            }
        });
        punchRecyclerview.setAdapter(punchAdapter);
        punchRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        punchRecyclerview.setNestedScrollingEnabled(false);
        // setHasFixedSize(false) because each grid's size changes when onResume loads its items.
        punchRecyclerview.setHasFixedSize(false);

        RecyclerView whiteRecyclerView = (RecyclerView) rootView.findViewById(R.id.whiteRecyclerview);
        whiteAdapter = new TextFieldAdapter(new ArrayList<BannerItem>(), new TextFieldAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int id, String value) {
                if (listener != null) {
                    listener.setWhiteValue(id, value);
                }
            }
        });
        whiteRecyclerView.setAdapter(whiteAdapter);
        whiteRecyclerView.setNestedScrollingEnabled(false);
        whiteRecyclerView.setHasFixedSize(false);
        whiteRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        RecyclerView lifaRecyclerView = (RecyclerView) rootView.findViewById(R.id.lifaRecyclerview);
        lifaAdapter = new CheckBoxAdapter(new ArrayList<BannerItem>(), new CheckBoxAdapter.OnCheckedListener() {
            @Override
            public void onCheckedChanged(int id, boolean isChecked) {
                if (listener != null) {
                    listener.setLifaValue(id, isChecked);
                }
            }
        });
        lifaRecyclerView.setAdapter(lifaAdapter);
        lifaRecyclerView.setNestedScrollingEnabled(false);
        lifaRecyclerView.setHasFixedSize(false);
        lifaRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Listeners are bound last, after every field they touch has been assigned.
        bindClickListeners();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so items and selections are reloaded from the parent every time the
        // page comes back. A card is only ever made visible here; a key with no items leaves its
        // card as the layout set it.
        if (listener != null) {
            if (listener.hasBannerItems("key_banner_lifa")) {
                lifaCard.setVisibility(View.VISIBLE);
                lifaAdapter.setItems(listener.getBannerItems("key_banner_lifa"), listener.getLifaSelections());
            }

            if (listener.hasBannerItems("key_banner_white")) {
                whiteCard.setVisibility(View.VISIBLE);
                whiteAdapter.setValues(listener.getBannerItems("key_banner_white"), listener.getWhiteSelections());
            }

            if (listener.hasBannerItems("key_banner_punch")) {
                punchCard.setVisibility(View.VISIBLE);
                punchAdapter.setValues(listener.getBannerItems("key_banner_punch"), listener.getPunchSelections());
            }
        }
    }


    /**
     * Keys used by this page are "key_banner_punch", "key_banner_white" and "key_banner_lifa".
     * Punch and white values are strings, where "0" is the cleared value, and lifa values are
     * booleans.
     */
    public interface OptionsListener {
        List<BannerItem> getBannerItems(String itemKey);

        boolean hasBannerItems(String itemKey);

        void setPunchEnabled(boolean isChecked);

        void setPunchValue(int id, String value);

        void setWhiteValue(int id, String value);

        void setLifaValue(int id, boolean value);

        void setDirection(int direction);

        /**
         * Read in onResume together with the item lists, so the grids show the choices already
         * stored in the parent.
         */
        SparseIntArray getPunchSelections();

        SparseIntArray getWhiteSelections();

        SparseBooleanArray getLifaSelections();
    }

}
