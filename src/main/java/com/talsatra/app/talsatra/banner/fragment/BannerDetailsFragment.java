/*
 * Collects a banner order's title, count, width, height and description and hands them to the
 * parent fragment through DetailsListener. Title, count and description are pushed on every
 * keystroke by text watchers. Width and height reach the listener only through apply(), which also
 * resends every field. onResume pulls the parent's selected size to prefill the size inputs and
 * lock or unlock them. isValid checks the fields in a fixed order and shows one message for the
 * first failure. The listener is set in onAttach and cleared in onDetach, so every use guards
 * against null.
 */
package com.talsatra.app.talsatra.banner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.GallerySize;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.productorder.ValidatablePage;

public class BannerDetailsFragment extends BaseFragment implements ValidatablePage {

    /**
     * Label for the count field. When it is null or empty, bindViews falls back to the
     * R.string.number text.
     */
    private String countTitle;
    /**
     * When false, a selected size that carries dimensions locks the width and height inputs in
     * onResume.
     */
    private boolean editable;
    private DetailsListener listener;

    private PersianText countInput;
    private PersianText titleInput;
    private PersianText widthInput;
    private PersianText heightInput;
    private PersianText descriptionInput;

    public BannerDetailsFragment() {

    }

    /**
     * Both values travel in the arguments Bundle under "param1" and "param2", the keys onCreate
     * reads back, so they survive the fragment being recreated.
     */
    public static BannerDetailsFragment newInstance(String countTitle, boolean editable) {
        BannerDetailsFragment fragment = new BannerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("param1", countTitle);
        args.putBoolean("param2",editable);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {
        this.titleInput = (PersianText) rootView.findViewById(R.id.orderTitleExt);
        this.countInput = (PersianText) rootView.findViewById(R.id.orderCountExt);
        this.widthInput = (PersianText) rootView.findViewById(R.id.orderWidthExt);
        this.heightInput = (PersianText) rootView.findViewById(R.id.orderHeightExt);
        this.descriptionInput = (PersianText) rootView.findViewById(R.id.orderDescriptionExt);
        PersianTextView countTitleTxt = (PersianTextView) rootView.findViewById(R.id.countTitleTxt);

        countTitleTxt.setText(this.countTitle != null && !this.countTitle.equals("") ? this.countTitle : getString(R.string.number));

        this.addTextWatchers();

    }

    /**
     * Each watcher forwards in onTextChanged, so the parent sees every intermediate value,
     * including an empty title or description once the field is cleared. Width and height get no
     * watcher.
     */
    private void addTextWatchers() {
        this.titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.setTitle(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // The count is parsed with AmountParser.toInt on every change, so partly typed
                    // input is sent as whatever that parser yields for it.
                    listener.setCount(AmountParser.toInt(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.setDescription(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean isValid() {
        // Returns false with no message if any of the four getText() calls gives null. Otherwise
        // the checks run title, count, height, width, and only the first failing one shows a
        // message.
        if (this.titleInput.getText() == null || this.countInput.getText() == null || this.heightInput.getText() == null || this.widthInput.getText() == null) {
            return false;
        } else if (this.titleInput.getText() != null && this.titleInput.getText().toString().equals("")) {
            UiUtils.showMessage(getContext(), getString(R.string.order_title_is_required));
            return false;
        } else if (AmountParser.toInt(this.countInput.getText().toString()) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_count_is_required));
            return false;
        } else if (Math.ceil(AmountParser.toDouble(this.heightInput.getText().toString())) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_size_is_required));
            return false;
        } else if (Math.ceil(AmountParser.toDouble(this.widthInput.getText().toString())) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_size_is_required));
            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment() must implement DetailsListener, or attaching throws. onDetach sets the reference back to
        // null, so every use checks for null.
        if (getParentFragment() instanceof DetailsListener) {
            this.listener = (DetailsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.countTitle = getArguments().getString("param1");
            this.editable = getArguments().getBoolean("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_frg_banner_details, container, false);

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * The steps run in order and a later one overrides an earlier one. First the dimensions are
     * filled or the inputs enabled, then readOnly locks them, then the editable rule locks them,
     * and finally an active custom size re-enables both inputs. Example: a readOnly size with
     * custom size active ends up editable.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            GallerySize selectedSize = this.listener.getSelectedSize();
            if (selectedSize != null) {
                // When hasDimensions is true and no later rule applies, the inputs keep whatever
                // enabled state they already had.
                if (selectedSize.hasDimensions) {
                    double width = selectedSize.width;
                    double height = selectedSize.height;
                    // String.valueOf on a double always gives a decimal form, so a width of 100
                    // shows as "100.0".
                    this.widthInput.setText(String.valueOf(width));
                    this.heightInput.setText(String.valueOf(height));
                } else {
                    this.heightInput.setEnabled(true);
                    this.widthInput.setEnabled(true);
                }


                if (selectedSize.readOnly) {
                    this.heightInput.setEnabled(false);
                    this.widthInput.setEnabled(false);
                }

                // A size that may not be changed is locked once there is one; a file without a
                // readable size still takes the customer's.
                if (!this.editable && selectedSize.hasDimensions) {
                    this.heightInput.setEnabled(false);
                    this.widthInput.setEnabled(false);
                }


                if (this.listener.isCustomSizeActive()) {
                    this.heightInput.setEnabled(true);
                    this.widthInput.setEnabled(true);
                }

            }
        }
    }

    /**
     * Sends all four required fields to the listener at once, parsing count as an int and width
     * and height as doubles. If any field's text is null, it shows an error and sends nothing.
     * Without a listener nothing happens.
     */
    @Override
    public void apply() {
        if (this.listener != null) {
            if (this.titleInput.getText() == null || this.countInput.getText() == null || this.widthInput.getText() == null || this.heightInput.getText() == null) {
                UiUtils.showMessage(getContext(), getString(R.string.error_read_fileds));
            } else {
                this.listener.setTitle(this.titleInput.getText().toString());
                this.listener.setCount(AmountParser.toInt(this.countInput.getText().toString()));
                this.listener.setWidth(AmountParser.toDouble(this.widthInput.getText().toString()));
                this.listener.setHeight(AmountParser.toDouble(this.heightInput.getText().toString()));

                // An empty description is not sent here, so the listener keeps whatever the
                // description watcher last set.
                if (this.descriptionInput.getText() != null && !this.descriptionInput.getText().toString().equals("")){
                    this.listener.setDescription(this.descriptionInput.getText().toString());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here rather than in onCreateView because bindViews reads rootView, which onCreateView
        // assigns.
        this.bindViews();
    }


    /**
     * Implemented by the parent fragment. The getters feed onResume, and the setters receive the
     * field values.
     */
    public interface DetailsListener {
        GallerySize getSelectedSize();

        boolean isCustomSizeActive();

        void setCount(int number);

        void setTitle(String title);

        void setWidth(double width);

        void setHeight(double height);

        void setDescription(String descriptionParam);
    }
}
