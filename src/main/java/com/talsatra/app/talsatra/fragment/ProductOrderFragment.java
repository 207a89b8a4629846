/*
 * Builds an order form for one product at runtime and keeps its price up to date. It loads the
 * product by id, then fills containers from the inflated layout with size, count, edition,
 * option-group, file-upload and gallery inputs, and reprices whenever one of them changes. The
 * generated views are found again through fixed integer ids (1–3 for size, 6 for the count text, 8
 * for the count spinner, 12 for the lat count, 22 for the count label) and through option or
 * gallery ids. readDimensions, updatePrice, validateOrder and submitOrder therefore all depend on
 * those ids staying the same. Image picks go through the host activity: a callback is registered
 * first and the camera or gallery is opened after. Submission validates, asks for login if needed,
 * sends the order and then shows a cart dialog.
 */
package com.talsatra.app.talsatra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.data.FileData;
import com.talsatra.app.talsatra.common.io.ImageReader;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.widget.form.ChooserListener;
import com.talsatra.app.talsatra.common.widget.form.EditableOptionGroupView;
import com.talsatra.app.talsatra.common.widget.form.FormItem;
import com.talsatra.app.talsatra.common.widget.form.FormItemFactory;
import com.talsatra.app.talsatra.common.widget.form.ProductOption;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.Bank;
import com.talsatra.app.talsatra.model.Category;
import com.talsatra.app.talsatra.model.CountField;
import com.talsatra.app.talsatra.model.CountOption;
import com.talsatra.app.talsatra.model.Dimension;
import com.talsatra.app.talsatra.model.FileOption;
import com.talsatra.app.talsatra.model.GalleryItem;
import com.talsatra.app.talsatra.model.ImageAttachment;
import com.talsatra.app.talsatra.model.ImageUploadResult;
import com.talsatra.app.talsatra.model.Order;
import com.talsatra.app.talsatra.model.Product;
import com.talsatra.app.talsatra.model.ProductOptionGroup;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.adapter.BankSpinnerAdapter;
import com.talsatra.app.talsatra.ui.adapter.CategoryAdapter;
import com.talsatra.app.talsatra.ui.adapter.UploadSlot;
import com.talsatra.app.talsatra.ui.dialog.AddedToCartDialog;
import com.talsatra.app.talsatra.ui.dialog.GalleryDialog;
import com.talsatra.app.talsatra.ui.dialog.ImageDialog;
import com.talsatra.app.talsatra.ui.dialog.LoginDialog;
import com.talsatra.app.talsatra.view.activity.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductOrderFragment extends BaseFragment implements View.OnClickListener, AddedToCartDialog.AddedToCartListener, Validatable, ChooserListener {

    /**
     * Holds one label and one card per gallery, built by fillGalleryOptions; it is hidden when the
     * product has no galleries.
     */
    private LinearLayout galleriesContainer;
    /**
     * Written by a gallery card's click listener just before that gallery's dialog opens.
     */
    private int selectedGalleryId;

    /**
     * Chooses the pick mode for the gallery button: true runs pickMultipleImages, false runs
     * pickImageFromFile.
     */
    private boolean allowMultiple;

    /**
     * Overlay panel opened by showFileChooser. Each pick method, the close icon and
     * handleBackPress hide it again.
     */
    private LinearLayout imageChooser;
    private LinearLayout chooseFromGallery;

    private LinearLayout chooseFromCamera;
    private ImageView closeChooser;
    private PersianTextView imageChooserTitle;
    private PersianButton templateFileButton;

    /**
     * Edition input; its parsed value feeds the price as a multiplier input and is copied into
     * product.edition.
     */
    private PersianText editionText;

    /**
     * Hidden while a description is shown and revealed later when the text was longer than the
     * limit. Tapping it reloads the description with no limit.
     */
    private PersianButton extraDescriptionButton;

    /**
     * Made visible only in bindProduct, so the form stays hidden until a product has loaded.
     */
    private LinearLayout rootContainer;

    private LinearLayout webViewHolder;

    private LinearLayout editionHolder;

    /**
     * The margin, radius, elevation, padding, spacing and divider fields start as dp values.
     * bindViews converts them to pixels, and it calls resetDefaults first so that each call
     * converts from dp once and never compounds.
     */
    private int topMargin = 6;

    /**
     * Maps a file option id to the last Uri picked for it. It is created only in fillFileOptions
     * and only when the product has file options.
     */
    private Map<Integer, Uri> uploadedUris;

    private int cornerRadius = 5;

    private int bottomMargin = 8;

    private int smallMargin = 5;

    private int cardElevation = 3;

    private int cardPadding = 10;
    private int spacing = 1;
    private int dividerSize = 2;
    private boolean useCompatPadding = true;

    /**
     * contentPadding and labelPadding are not converted in bindViews, so they are used as raw
     * pixel paddings.
     */
    private int contentPadding = 7;
    private int labelPadding = 3;

    /**
     * Passed to setTextSize, which reads sp units. The count label uses this value minus 4, which
     * is 9 with the default.
     */
    private int titleTextSize = 13;
    private int labelTextSize = 15;

    /**
     * Id of the file option whose card was last tapped; 0 means none. uploadFileForSlot checks it
     * before uploadingOptionSlot, so a pending file slot always wins. It is reset to 0 once an
     * upload starts or the size check fails.
     */
    int uploadingFileSlot = 0;
    /**
     * Read by uploadFileForSlot only while uploadingFileSlot is 0, and reset to 0 after its upload
     * starts. pickMultipleImages also passes it to uploadGalleryImages.
     */
    int uploadingOptionSlot = 0;

    private WebView descriptionWebView;

    private RecyclerView categoryRecycler;
    private LinearLayout filesContainer;

    private PersianText titleText;
    private PersianText descriptionText;
    private PersianButton submitButton;

    /**
     * RelativeLayout where buildCountField places the optional label (id 22) and the count input.
     * Its measured width sizes both of them.
     */
    private RelativeLayout countContainer;
    private PersianTextView sizeLabel;

    /**
     * One FormItem for each option group that FormItemFactory could build. It stays null until
     * buildOptionGroups runs with a non-empty list, which is why validateOrder checks it for null.
     */
    private ArrayList<FormItem> optionGroupViews;

    private LinearLayout optionsContainer;

    private CardView sizeCard;
    private LinearLayout sizeContainer;
    private PersianTextView priceText;
    private PersianTextView depositPriceText;
    private PersianTextView nameText;

    /**
     * Read by fillSizeFields to choose a decimal or an integer keyboard for the size inputs.
     */
    private AppSettings settings;

    /**
     * True by default, so validation passes when rules are disabled. setupRules sets it to false
     * and ties it to the checkbox.
     */
    private boolean rulesAccepted = true;
    /**
     * Set once the user opens the cart from the added-to-cart dialog, so that refresh no longer
     * reloads this page.
     */
    private boolean cartOpened;

    private RelativeLayout ruleHolder;
    private PersianCheckbox ruleCheckBox;
    private PersianTextView ruleText;

    /**
     * Must be set through setProductId before onCreateView, which starts loading right away. It is
     * also sent with every upload and used by refresh.
     */
    private int productId;
    /**
     * Upload slots keyed by option id; uploadGalleryImages reads its slot from here.
     */
    private SparseArray<UploadSlot> optionViews = new SparseArray<>();

    /**
     * Null until onProductLoaded assigns it. Most builders dereference it without a check, so they
     * may only run from bindProduct.
     */
    Product product;

    /**
     * The option whose chooser was opened last. uploadOptionFile reads it, so every file picked in
     * one chooser session goes to that option.
     */
    private ProductOption currentOption;

    /**
     * Shows the edition input only when product.hasEdition is set. Each edit reprices, and
     * updatePrice parses the text and writes it into product.edition.
     */
    private void setupEditionField() {
        if (product.hasEdition) {
            editionHolder.setVisibility(View.VISIBLE);
            editionText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updatePrice();
                }
            });
        } else {
            editionHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Adds, for each FileOption, a grey label and a card holding a tappable row whose view id is
     * the option id. Tapping a row records that id in uploadingFileSlot and opens the chooser
     * panel. The id lets uploadFileForSlot find the row again and add a status row under it. An
     * empty or null list hides the container and leaves uploadedUris null.
     */
    private void fillFileOptions() {
        if (product.fileOptions == null || product.fileOptions.size() == 0) {
            filesContainer.setVisibility(View.GONE);
            return;
        }

        // Created here so that uploadFileForSlot has a map to store picks in; products without
        // file options never reach that branch with a nonzero slot.
        uploadedUris = new HashMap<>();

        filesContainer.setVisibility(View.VISIBLE);

        for (final FileOption option : product.fileOptions) {
            TextView titleText = new PersianTextView(context);
            // A required option's label gets the require string appended after one space, e.g.
            // title T becomes "T " followed by that string. Optional ones show the title alone.
            UiUtils.setStyledText(titleText, option.required ? String.format("%s %s", option.title, getString(R.string.require)) : String.format("%s", option.title), null, getContext());
            // Context.getColor exists from API 23 (M); older devices fall back to
            // Resources.getColor with the same colour resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                titleText.setTextColor(context.getColor(R.color.gray_text));
            else titleText.setTextColor(context.getResources().getColor(R.color.gray_text));
            titleText.setTextSize(labelTextSize);
            titleText.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
            filesContainer.addView(titleText);

            CardView cardView = new CardView(context);
            cardView.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            cardView.setRadius(cornerRadius);
            cardView.setUseCompatPadding(useCompatPadding);
            cardView.setCardElevation(cardElevation);
            // addView creates the LayoutParams, so they are read back after adding and then edited
            // to apply the top and bottom margins.
            filesContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
            cardView.setLayoutParams(layoutParams);

            final LinearLayout cardContainer = new LinearLayout(context);
            cardContainer.setOrientation(LinearLayout.VERTICAL);
            cardView.addView(cardContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            // The row's view id is the option id. Option ids must therefore be positive and
            // distinct from the fixed ids the form uses (1–3, 6, 8, 12, 22), or findViewById could
            // return the wrong view.
            relativeLayout.setId(option.id);
            relativeLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            relativeLayout.setBackgroundResource(R.drawable.file_option_background);
            TextView fileTitle = new PersianTextView(context);
            fileTitle.setTextSize(titleTextSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fileTitle.setTextColor(context.getColor(R.color.white));
            else fileTitle.setTextColor(context.getResources().getColor(R.color.white));
            fileTitle.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            fileTitle.setText(option.getTitle(context));
            relativeLayout.addView(fileTitle);
            RelativeLayout.LayoutParams fileTitleParam = (RelativeLayout.LayoutParams) fileTitle.getLayoutParams();
            // The title is pinned right and the upload icon pinned left and vertically centred,
            // giving a right-to-left row.
            fileTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            fileTitle.setLayoutParams(fileTitleParam);

            cardContainer.addView(relativeLayout);
            LinearLayout.LayoutParams relativeLayoutPrams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            relativeLayoutPrams.leftMargin = smallMargin;
            relativeLayoutPrams.bottomMargin = smallMargin;
            relativeLayoutPrams.topMargin = smallMargin;
            relativeLayoutPrams.rightMargin = smallMargin;
            relativeLayout.setLayoutParams(relativeLayoutPrams);

            ImageView fileIcon = new ImageView(context);
            fileIcon.setImageResource(R.drawable.ic_upload_white);
            fileIcon.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            relativeLayout.addView(fileIcon);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fileIcon.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            fileIcon.setLayoutParams(lp);


            // The slot is recorded before the panel opens. The panel's camera or gallery button
            // then uploads into this slot.
            relativeLayout.setOnClickListener(view -> {

                uploadingFileSlot = option.id;

                showFileChooser(option.title);
            });
        }
    }


    /**
     * Builds one label and card per GalleryItem, laid out like the file options. Tapping a row
     * records selectedGalleryId and opens the gallery dialog. The row id is the gallery id, which
     * showGalleryPicker's callback uses to place its status row under the right card.
     */
    private void fillGalleryOptions() {

        if (product.galleries == null || product.galleries.size() == 0) {
            galleriesContainer.setVisibility(View.GONE);
            return;
        }


        galleriesContainer.setVisibility(View.VISIBLE);

        for (final GalleryItem gallery : product.galleries) {


            TextView titleText = new PersianTextView(context);
            // Unlike the file labels, this label is set with plain setText rather than
            // UiUtils.setStyledText.
            titleText.setText(gallery.required ? String.format("%s %s", gallery.title, getString(R.string.require)) : String.format("%s", gallery.title));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                titleText.setTextColor(context.getColor(R.color.gray_text));
            else titleText.setTextColor(context.getResources().getColor(R.color.gray_text));
            titleText.setTextSize(labelTextSize);
            titleText.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
            galleriesContainer.addView(titleText);


            CardView cardView = new CardView(context);
            cardView.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            cardView.setRadius(cornerRadius);
            cardView.setUseCompatPadding(useCompatPadding);
            cardView.setCardElevation(cardElevation);
            galleriesContainer.addView(cardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
            cardView.setLayoutParams(layoutParams);


            final LinearLayout cardContainer = new LinearLayout(context);
            cardContainer.setOrientation(LinearLayout.VERTICAL);
            cardView.addView(cardContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setId(gallery.id);
            relativeLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            relativeLayout.setBackgroundResource(R.drawable.file_option_background);
            TextView fileTitle = new PersianTextView(context);

            fileTitle.setTextSize(titleTextSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fileTitle.setTextColor(context.getColor(R.color.white));
            else fileTitle.setTextColor(context.getResources().getColor(R.color.white));
            fileTitle.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);

            // The row title repeats the label text, including the require suffix for required
            // galleries.
            fileTitle.setText(gallery.required ? String.format("%s %s", gallery.title, getString(R.string.require)) : String.format("%s", gallery.title));
            relativeLayout.addView(fileTitle);
            RelativeLayout.LayoutParams fileTitleParam = (RelativeLayout.LayoutParams) fileTitle.getLayoutParams();
            fileTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            fileTitle.setLayoutParams(fileTitleParam);


            cardContainer.addView(relativeLayout);
            LinearLayout.LayoutParams relativeLayoutPrams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            relativeLayoutPrams.leftMargin = smallMargin;
            relativeLayoutPrams.bottomMargin = smallMargin;
            relativeLayoutPrams.topMargin = smallMargin;
            relativeLayoutPrams.rightMargin = smallMargin;
            relativeLayout.setLayoutParams(relativeLayoutPrams);

            ImageView fileIcon = new ImageView(context);
            fileIcon.setImageResource(R.drawable.ic_upload_white);
            fileIcon.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            relativeLayout.addView(fileIcon);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fileIcon.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            fileIcon.setLayoutParams(lp);




            // The captured gallery object goes to the dialog and is compared by id in its
            // callback.
            relativeLayout.setOnClickListener(view -> {

                selectedGalleryId = gallery.id;

                showGalleryPicker(gallery);
            });
        }


    }

    /**
     * Finds the file option with the given id.
     */
    final FileOption findFileOption(int id) {
        // Linear scan that returns the first matching option, or null. product.fileOptions must be
        // non-null here; fillFileOptions is the only place that checks it for null.
        for (FileOption option : product.fileOptions) {
            if (option.id == id)
                return option;
        }

        return null;
    }

    /**
     * Hides the options container when the product has no option groups; otherwise it hands the
     * groups to buildOptionGroups.
     */
    private void fillProductOptions() {
        if (product.optionGroups == null || product.optionGroups.size() == 0) {
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        optionsContainer.setVisibility(View.VISIBLE);

        buildOptionGroups(product.optionGroups);
    }

    /**
     * For sizeType 1 it builds a spinner of predefined sizes and/or width and height inputs. For
     * sizeType 2 it shows the fixed size as read-only rows, or hides the size section when
     * sizeHidden is set. Any other sizeType adds nothing, and readDimensions then returns zeros.
     */
    private void fillSizeFields() {
        // These ids must match the constants in readDimensions, which finds the same views by
        // them.
        final int ID_SPINNER = 1, ID_TEXT_WIDTH = 2, ID_TEXT_HEIGHT = 3;
        if (product.sizeType == 1) {

            boolean hasDimensions = product.dimensions != null && product.dimensions.size() > 0;

            if (hasDimensions) {
                // Dimensions are wrapped as Bank items so the shared BankSpinnerAdapter can show
                // them. An empty title falls back to the formatted width, " * " and the formatted
                // height.
                List<Bank> dimensions = new ArrayList<>();
                for (Dimension dimension : product.dimensions) {
                    Bank bankItem = new Bank();
                    bankItem.id = dimension.id;
                    bankItem.title = dimension.title == null || dimension.title.equals("") ? String.format("%s * %s", UiUtils.formatNumber(dimension.width),
                            UiUtils.formatNumber(dimension.height)) : dimension.title;
                    dimensions.add(bankItem);
                }

                // The extra entry with id -1 means "type a custom size". Both the selection
                // listener and readDimensions switch to the text fields when it is selected.
                if (!product.predefinedSizesOnly) {
                    Bank manualDimension = new Bank();
                    manualDimension.id = -1;
                    manualDimension.title = getString(R.string.optional_dimension);
                    dimensions.add(manualDimension);
                }

                BankSpinnerAdapter spinnerAdapter = new BankSpinnerAdapter(context, dimensions);

                Spinner dimensionSpinner = new Spinner(context);
                dimensionSpinner.setId(ID_SPINNER);
                dimensionSpinner.setAdapter(spinnerAdapter);
                sizeContainer.addView(dimensionSpinner);
                dimensionSpinner.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                dimensionSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);
                LinearLayout.LayoutParams spinnerLayoutParams = (LinearLayout.LayoutParams) dimensionSpinner.getLayoutParams();
                spinnerLayoutParams.rightMargin = smallMargin;
                spinnerLayoutParams.topMargin = smallMargin;
                spinnerLayoutParams.leftMargin = smallMargin;
                spinnerLayoutParams.bottomMargin = smallMargin;
                dimensionSpinner.setLayoutParams(spinnerLayoutParams);


                // On each selection it shows the width and height fields for the -1 entry and
                // hides them otherwise, then reprices and refreshes the lat count. The fields are
                // touched only when predefinedSizesOnly is false, the same condition under which
                // they are created below.
                dimensionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (!product.predefinedSizesOnly) {
                            if (((Bank) adapterView.getItemAtPosition(i)).id == -1) {
                                rootView.findViewById(ID_TEXT_WIDTH).setVisibility(View.VISIBLE);
                                rootView.findViewById(ID_TEXT_HEIGHT).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(ID_TEXT_WIDTH).setVisibility(View.GONE);
                                rootView.findViewById(ID_TEXT_HEIGHT).setVisibility(View.GONE);
                            }
                        }
                        updatePrice();
                        refreshDimensionText();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }

            // The manual fields exist only when free sizes are allowed. They start hidden when a
            // spinner exists, because its first, preselected entry is a predefined size.
            if (!product.predefinedSizesOnly) {

                PersianText widthText = new PersianText(context);
                widthText.setId(ID_TEXT_WIDTH);
                // The hint shows the allowed range, e.g. "width : from <minWidth> to <maxWidth>
                // cm" built from the string resources.
                widthText.setHint(String.format("%s : %s %s %s %s %s", getString(R.string.width), getString(R.string.from), UiUtils.formatNumber(product.minWidth), getString(R.string.to), UiUtils.formatNumber(product.maxWidth), getString(R.string.cm)));
                // The decimal flag lets the keyboard enter a point when settings.decimalSize is
                // on. readDimensions parses the text with Double.parseDouble.
                widthText.setInputType(settings.decimalSize ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                widthText.setTextSize(titleTextSize);
                widthText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                widthText.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(widthText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) widthText.getLayoutParams();
                textParams.rightMargin = smallMargin;
                textParams.topMargin = smallMargin;
                textParams.leftMargin = smallMargin;
                textParams.bottomMargin = smallMargin;
                widthText.setLayoutParams(textParams);
                // Visible at once when there is no spinner, since these fields are then the only
                // size input.
                widthText.setVisibility(hasDimensions ? View.GONE : View.VISIBLE);

                // Every edit reprices and refreshes the lat count. Partial or unparsable text
                // yields 0 from readDimensions rather than an exception.
                widthText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updatePrice();
                        refreshDimensionText();
                    }
                });


                PersianText heightText = new PersianText(context);
                heightText.setId(ID_TEXT_HEIGHT);
                heightText.setInputType(settings.decimalSize ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                heightText.setHint(String.format("%s : %s %s %s %s %s", getString(R.string.height), getString(R.string.from), UiUtils.formatNumber(product.minHeight), getString(R.string.to), UiUtils.formatNumber(product.maxHeight), getString(R.string.cm)));
                widthText.setInputType(settings.decimalSize ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                heightText.setTextSize(titleTextSize);
                heightText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                heightText.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(heightText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                heightText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updatePrice();
                        refreshDimensionText();
                    }
                });
                LinearLayout.LayoutParams heightTextParam = (LinearLayout.LayoutParams) heightText.getLayoutParams();
                heightTextParam.rightMargin = smallMargin;
                heightTextParam.topMargin = smallMargin;
                heightTextParam.leftMargin = smallMargin;
                heightTextParam.bottomMargin = smallMargin;
                heightText.setLayoutParams(heightTextParam);
                heightText.setVisibility(hasDimensions ? View.GONE : View.VISIBLE);

                // The standard-size box is built only when both standard dimensions are positive.
                // computeLatCountText divides by them, and refreshDimensionText calls it only when
                // view 12 from this box exists.
                if (product.standardHeight > 0 && product.standardWidth > 0) {
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.size_description_background));
                    linearLayout.setLayoutParams(heightTextParam);
                    sizeContainer.addView(linearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new PersianTextView(context);
                    textView.setText(String.format("%s : %s * %s %s", getString(R.string.standard_size), UiUtils.formatNumber(product.standardWidth), UiUtils.formatNumber(product.standardHeight), getString(R.string.cm)));
                    widthText.setInputType(settings.decimalSize ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                    textView.setTextSize(titleTextSize);
                    textView.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    linearLayout.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    textView.setLayoutParams(textParams);

                    TextView latCountText = new PersianTextView(context);
                    // Id 12 is the handle refreshDimensionText uses to update this text as the
                    // size changes.
                    latCountText.setId(12);
                    latCountText.setText(computeLatCountText());

                    latCountText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    latCountText.setTextSize(titleTextSize);
                    latCountText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    linearLayout.addView(latCountText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    latCountText.setLayoutParams(textParams);

                }

            }
        } else if (product.sizeType == 2) {
            // The fixed size is shown as two read-only rows. With sizeHidden the whole size card,
            // container and label are hidden, but readDimensions still returns fixedWidth and
            // fixedHeight.
            if (!product.sizeHidden) {

                PersianTextView widthText = new PersianTextView(context, null, R.style.form_item_text);
                widthText.setText(String.format("%s : %s %s", getString(R.string.width), UiUtils.formatNumber(product.fixedWidth), getString(R.string.cm)));
                widthText.setTextSize(titleTextSize);
                widthText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                widthText.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(widthText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) widthText.getLayoutParams();
                textParams.rightMargin = smallMargin;
                textParams.topMargin = smallMargin;
                textParams.leftMargin = smallMargin;
                textParams.bottomMargin = smallMargin;
                widthText.setLayoutParams(textParams);

                PersianTextView heightText = new PersianTextView(context, null, R.style.form_item_text);
                // readDimensions takes the fixed values for sizeType 2 and does not read these
                // views, so the ids here carry no size data.
                heightText.setId(ID_TEXT_HEIGHT);
                heightText.setText(String.format("%s : %s %s", getString(R.string.height), UiUtils.formatNumber(product.fixedHeight), getString(R.string.cm)));
                heightText.setTextSize(titleTextSize);
                heightText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                heightText.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(heightText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams heightTextParam = (LinearLayout.LayoutParams) heightText.getLayoutParams();
                heightTextParam.rightMargin = smallMargin;
                heightTextParam.topMargin = smallMargin;
                heightTextParam.leftMargin = smallMargin;
                heightTextParam.bottomMargin = smallMargin;
                heightText.setLayoutParams(heightTextParam);


            } else {
                sizeContainer.setVisibility(View.GONE);
                sizeCard.setVisibility(View.GONE);
                sizeLabel.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Looks up every layout view this fragment uses and loads AppSettings. It then converts the
     * spacing fields from dp to pixels, e.g. smallMargin 5 dp becomes 10 px at density 2.0.
     * resetDefaults runs first, so a second call converts 5 dp again instead of 10.
     */
    private void bindViews() {
        settings = AppSettings.getInstance(getContext());

        sizeLabel = rootView.findViewById(R.id.frg_product_order_txt_size_label);

        rootContainer = rootView.findViewById(R.id.frg_product_order_ll_container);

        sizeContainer = rootView.findViewById(R.id.frg_product_order_ll_container_size);
        countContainer = rootView.findViewById(R.id.frg_product_order_rl_container_count);
        optionsContainer = rootView.findViewById(R.id.frg_product_order_ll_container_options);
        filesContainer = rootView.findViewById(R.id.frg_product_order_ll_container_files);
        galleriesContainer = rootView.findViewById(R.id.frg_product_order_ll_container_galleries);

        editionHolder = rootView.findViewById(R.id.editionHolder);
        editionText = rootView.findViewById(R.id.editionExt);

        nameText = rootView.findViewById(R.id.frg_product_order_txt_name);
        titleText = rootView.findViewById(R.id.frg_product_order_txt_title);
        descriptionText = rootView.findViewById(R.id.frg_product_order_txt_user_description);

        priceText = rootView.findViewById(R.id.frg_product_order_txt_price);
        depositPriceText = rootView.findViewById(R.id.frg_product_deposit_txt_price);

        submitButton = rootView.findViewById(R.id.frg_product_order_btn_submit);
        descriptionWebView = rootView.findViewById(R.id.webView);
        sizeCard = rootView.findViewById(R.id.frg_product_order_cv_container_size);
        extraDescriptionButton = rootView.findViewById(R.id.extraDescriptionBtn);
        templateFileButton = rootView.findViewById(R.id.templateFile);

        categoryRecycler = rootView.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        webViewHolder = rootView.findViewById(R.id.webViewHolder);
        imageChooser = rootView.findViewById(R.id.imageChooser);
        chooseFromGallery = rootView.findViewById(R.id.chooseFromGallery);
        chooseFromCamera = rootView.findViewById(R.id.chooseFromCamera);
        closeChooser = rootView.findViewById(R.id.closeChooser);
        imageChooserTitle = rootView.findViewById(R.id.imageChooserTitle);

        ruleHolder = rootView.findViewById(R.id.ruleHolder);
        ruleCheckBox = rootView.findViewById(R.id.ruleCheckBox);
        ruleText = rootView.findViewById(R.id.ruleTv);

        resetDefaults();
        smallMargin = (int) UiUtils.dpToPx(context, smallMargin);
        cardElevation = (int) UiUtils.dpToPx(context, cardElevation);
        cornerRadius = (int) UiUtils.dpToPx(context, cornerRadius);
        cardPadding = (int) UiUtils.dpToPx(context, cardPadding);
        bottomMargin = (int) UiUtils.dpToPx(context, bottomMargin);

        topMargin = (int) UiUtils.dpToPx(context, topMargin);
        spacing = (int) UiUtils.dpToPx(context, spacing);
        dividerSize = (int) UiUtils.dpToPx(context, dividerSize);
    }

    /**
     * Runs validation first. A guest gets a login dialog whose success leads to
     * requestUploadPrice, and onUploadPriceResult calls this method again once the prices agree. A
     * logged-in user's order is sent with the title, description, count and size. The button is
     * relabelled and its listener removed so it cannot resubmit until onOrderSubmitted restores
     * both.
     */
    private void submitOrder() {
        if (!validateOrder()) return;
        if (!UserSession.isLoggedIn(context)) {
            final ResultCallback loginCallback = new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The login status is checked again because a successful dialog callback alone
                    // does not prove the session now exists.
                    if (UserSession.isLoggedIn(context))
                        requestUploadPrice();
                }

                @Override
                public void onError(String message) {

                }
            };
            LoginDialog dialog = new LoginDialog();
            dialog.setCallback(loginCallback);
            dialog.show(getFragmentManager(), "dialog_login");
            return;
        }
        final ResultCallback orderCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onOrderSubmitted(response);
            }

            @Override
            public void onError(String message) {
                onOrderSubmitted(ApiResponse.failure(message));
            }
        };

        // The loader is hidden again in onOrderSubmitted, which handles both the success and the
        // error callback.
        UiUtils.showLoader(rootView, R.id.component_loader_container);

        String title = titleText.getText().toString(), description = descriptionText.getText().toString();

        double[] size = readDimensions();

        // validateOrder has already returned false for a missing count field, so a validated order
        // does not stop here.
        if (product.countFields == null || product.countFields.size() == 0) return;

        int count = 0;
        // Types 0 and 1 read the text box with id 6, and an empty box gives 0. Type 2 takes the
        // selected spinner item's id, which buildCountField set from CountOption.id; the visible
        // count is only that item's title.
        if (product.countFields.get(0).type == 0) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else if (product.countFields.get(0).type == 1) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else {
            count = ((Bank) ((Spinner) rootView.findViewById(8)).getSelectedItem()).id;
        }


        // Only width and height from readDimensions are sent; the scale in size[2] is used for
        // pricing only.
        Order.submit(product, title, description, count, size[0], size[1],
                context, orderCallback);

        // Relabelling and removing the click listener blocks double taps while the request is in
        // flight.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * Shows the extra-description button after 400 ms, unless isAdded() returns false by then.
     */
    private void showDescriptionLater() {
        // new Handler() binds to the calling thread's Looper, the main thread here. The checks
        // inside skip the update once the fragment is detached.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extraDescriptionButton != null)
                    if (isAdded())
                        extraDescriptionButton.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Checks the rules, title, width, height and count all before returning, so each missing field
     * gets its own toast in one pass. Files, galleries, option-group views and product options are
     * then checked in turn, and the first failure stops the checks. A product without count fields
     * fails silently.
     */
    private boolean validateOrder() {

        boolean validated = true;
        if (!rulesAccepted) {
            validated = false;
            // Shows a fixed message when the rules checkbox is unchecked; validation continues so
            // the other errors are shown too.
            UiUtils.showToast(context, "تایید قوانین و مقررات الزامی است");
        }

        String title = titleText.getText().toString();

        // readDimensions gives 0 for any missing or unparsable dimension, and the width and height
        // checks below turn that into an error.
        double[] size = readDimensions();

        if (product.countFields == null || product.countFields.size() == 0) return false;

        int count = 0;
        // Unlike updatePrice, which treats an empty box as 1, an empty count here gives 0 and is
        // reported as missing.
        if (product.countFields.get(0).type == 0) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else if (product.countFields.get(0).type == 1) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else {
            count = ((Bank) ((Spinner) rootView.findViewById(8)).getSelectedItem()).id;
        }


        if (title == null || title.equalsIgnoreCase("")) {

            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_title));
        }


        // For sizeType 2 these values are the product's fixed size, so this check fails only when
        // that fixed size is 0.
        if (size[0] == 0.0) {
            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_width));
        }

        if (size[1] == 0.0) {
            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_height));
        }

        if (count == 0) {
            validated = false;
            UiUtils.showToast(context, getString(R.string.error_no_count));
        }

        // An early return here means the file, gallery and option checks run only after the basic
        // fields are filled.
        if (!validated) return validated;


        // validated is known to be true at this point, so the result is just what validateFiles
        // returns.
        validated &= product.validateFiles(context);
        if (!validated) return validated;

        validated &= product.validateGalleries(context);

        if (!validated) return validated;

        // Each option-group view validates itself, and the first invalid one ends validation with
        // false.
        if (optionGroupViews != null) {
            for (int i = 0; i < optionGroupViews.size(); i++) {
                if (!optionGroupViews.get(i).isValid())
                    return false;
            }
        }

        validated &= product.validateOptions(context);
        if (!validated) return validated;


        return validated;

    }


    /**
     * Rebuilds the option groups from scratch: it clears the container and makes one FormItem per
     * group with this fragment as the ChooserListener. Groups whose type the factory returns null
     * for are skipped. All views are added only after every group is built. An empty list returns
     * before clearing, leaving any earlier views and list in place.
     */
    private void buildOptionGroups(List<ProductOptionGroup> items) {
        if (items.size() == 0) return;
        optionsContainer.removeAllViews();
        optionGroupViews = new ArrayList<>();


        for (ProductOptionGroup option : items) {
            FormItem optionGroupView = FormItemFactory.create(option.type, this);
            if (optionGroupView != null) {
                // Options are added in server order, and the first option also supplies the
                // group's info through setGroupInfo.
                for (int i = 0; i < option.options.size(); i++) {
                    optionGroupView.addOption(option.options.get(i));
                    if (i == 0) optionGroupView.setGroupInfo(option.options.get(i));
                }
                optionGroupViews.add(optionGroupView);
            }
        }

        for (FormItem item : optionGroupViews) {
            optionsContainer.addView(item.getView());
        }
    }

    /**
     * Reads the size and count the same way submitOrder does and asks the server for a price. The
     * reply goes to onUploadPriceResult, which hides the loader shown after the request starts.
     */
    private void requestUploadPrice() {
        final ResultCallback priceCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onUploadPriceResult(response);
            }

            @Override
            public void onError(String message) {
                onUploadPriceResult(ApiResponse.failure(message));
            }
        };

        double[] size = readDimensions();
        // Returns before the loader is shown when there is no count field, so no loader is left on
        // screen.
        if (product.countFields == null || product.countFields.size() == 0) return;

        int count = 0;
        if (product.countFields.get(0).type == 0) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else if (product.countFields.get(0).type == 1) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 0;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else {
            count = ((Bank) ((Spinner) rootView.findViewById(8)).getSelectedItem()).id;
        }

        Order.requestPrice(product, count, size[0], size[1], context, priceCallback);

        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    /**
     * Reached from the price request made after a login in submitOrder. It returns early when isAdded()
     * is false.
     */
    private void onUploadPriceResult(ApiResponse response) {

        // The reply may arrive after the fragment is detached, when rootView and context are no
        // longer usable.
        if (!isAdded())
            return;

        // The loader is hidden before the result is checked so it disappears on both success and
        // failure.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // The server price arrives as a Double and is unboxed for comparison with a freshly
            // computed local price. E.g. 120000.0 against 120000.0 resubmits; any difference ends
            // the flow with no message.
            Double uploadPrice = (Double) response.data;
            if (uploadPrice == updatePrice()) {
                submitOrder();
            }
        } else {
            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages) {
                    UiUtils.showToast(context, message);
                }
            }
        }
    }


    /**
     * View 12 exists only when fillSizeFields built the standard-size box. Otherwise this does
     * nothing, and computeLatCountText is never called with zero standard sizes.
     */
    private void refreshDimensionText() {
        PersianTextView latCountText = rootView.findViewById(12);
        if (latCountText != null) {
            latCountText.setText(computeLatCountText());
        }
    }


    /**
     * Hides the panel and registers a callback on the activity before opening the camera, so the
     * result comes back to this fragment. Here response.data is the photo's Uri, which goes to
     * uploadFileForSlot.
     */
    private void pickImageFromCamera() {
        imageChooser.setVisibility(View.GONE);

        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Uri imageUri = (Uri) response.data;
                    uploadFileForSlot(imageUri);
                }

            }

            @Override
            public void onError(String message) {

            }
        });


        activity.openCamera();

    }

    /**
     * Same flow as the camera pick, but response.data is the picker Intent, and its getData() Uri
     * is uploaded.
     */
    private void pickImageFromFile() {
        imageChooser.setVisibility(View.GONE);
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Intent data = (Intent) response.data;
                    uploadFileForSlot(data.getData());
                }
            }

            @Override
            public void onError(String message) {
            }
        });

        activity.openGallery();
    }

    /**
     * Handles only results that carry ClipData: every item's Uri is collected and passed to
     * uploadGalleryImages with uploadingOptionSlot. A result without ClipData leads to no upload
     * here.
     */
    private void pickMultipleImages() {
        imageChooser.setVisibility(View.GONE);
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Intent selectedData = (Intent) response.data;
                    if (selectedData.getClipData() != null) {
                        int imageCount = selectedData.getClipData().getItemCount();
                        List<Uri> imageUris = new ArrayList<>();
                        for (int i = 0; i < imageCount; i++) {
                            Uri imageUri = selectedData.getClipData().getItemAt(i).getUri();
                            imageUris.add(imageUri);
                        }

                        uploadGalleryImages(uploadingOptionSlot, imageUris);
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        });

        activity.openMultiSelectGallery();
    }


    /**
     * Prefers htmlDescription over description, and hides the WebView holder when both are empty.
     * Text longer than max is cut by UiUtils.truncate, and the extra button appears 400 ms later.
     * bindProduct passes 800, so a 1200-character description is cut and the button then reloads
     * it with Integer.MAX_VALUE.
     */
    private void showDescription(int max) {
        // Hidden first, so the full-text reload removes the button and it stays hidden because the
        // text then fits.
        extraDescriptionButton.setVisibility(View.GONE);
        String htmlString;
        if (product.htmlDescription != null && !product.htmlDescription.equals("")) {
            htmlString = product.htmlDescription;
            if (product.htmlDescription.length() > max)
                showDescriptionLater();

        } else if (product.description != null && !product.description.equals("")) {
            htmlString = product.description;
            if (product.description.length() > max)
                showDescriptionLater();

        } else {
            webViewHolder.setVisibility(View.GONE);
            return;
        }
        webViewHolder.setVisibility(View.VISIBLE);

        htmlString = UiUtils.truncate(htmlString, max);
        UiUtils.loadHtml(htmlString, descriptionWebView, getActivity());
    }

    /**
     * Applies an option upload result to the matching option-group view. response.id is the option
     * id and response.key the attachment id. A success with data passes 2 and the uploaded URL to
     * setUploadResult. A success without data, or a failure, calls setUploadFailed; failures also
     * toast the server messages. The found group is cast to EditableOptionGroupView.
     */
    private void onOptionImageUploaded(ApiResponse response) {
        if (!isAdded())
            return;

        if (response.success) {

            ImageUploadResult result = (ImageUploadResult) response.data;

            if (result == null) {
                FormItem formItem = findGroupByOption(optionGroupViews, response.id);
                if (formItem != null) {

                    ((EditableOptionGroupView) formItem).setUploadFailed(response.id, response.key);
                }
                return;
            }

            FormItem formItem = findGroupByOption(optionGroupViews, response.id);

            if (formItem != null) {
                ((EditableOptionGroupView) formItem).setUploadResult(response.id, response.key, 2, result.url);
            }
        } else {
            FormItem formItem = findGroupByOption(optionGroupViews, response.id);
            if (formItem != null) {
                ((EditableOptionGroupView) formItem).setUploadFailed(response.id, response.key);

            }
            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages) {
                    UiUtils.showToast(context, message);
                }
            }
        }
    }

    /**
     * Fills the form once the product has loaded. The header, buttons, WebView link handling and
     * chooser listeners come first, then the input builders. updatePrice runs last because it
     * reads the count view (id 6 or 8) and the size views that buildCountField and fillSizeFields
     * create. The dimension spinner's selection callback fires after layout, by which time those
     * views exist.
     */
    private void bindProduct() {
        if (product == null)
            return;

        hasRequiredFile(product.fileOptions);


        if (product.name != null) {
            nameText.setText(product.name);
        } else {
            nameText.setVisibility(View.GONE);
        }


        // Status 3 turns the submit button into a disabled notice; any other status makes this
        // fragment its click listener.
        if (product.status == 3) {
            submitButton.setText(getString(R.string.order_disabled_for_product_now));
            submitButton.setEnabled(false);
        } else {
            submitButton.setOnClickListener(this);
        }

        if (!product.templateFilePath.equals("")) {
            templateFileButton.setVisibility(View.VISIBLE);
            templateFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings appSettings = AppSettings.getInstance(context);
                    if (appSettings == null)
                        return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://" + appSettings.host + product.templateFilePath));
                    v.getContext().startActivity(intent);

                }
            });
        } else {
            templateFileButton.setVisibility(View.GONE);
        }

        // Handles link taps in the description. The URL is split on "id=", and with exactly two
        // parts the prefix picks the screen, e.g. a URL ending "product-item-link?id=42" gives
        // "42" and opens product 42. Static-page ids are Base64, decoded as UTF-8 and stripped to
        // digits before parsing. Every other URL, including one with two "id=" parts, opens
        // externally. Returning true stops the WebView from loading the page itself.
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urls[] = url.split("id=");
                if (urls.length == 2) {
                    if (urls[0].contains("static-pages")) {
                        byte[] data = Base64.decode(urls[1], Base64.DEFAULT);
                        String text;
                        try {
                            // String(byte[], String) declares UnsupportedEncodingException, so the
                            // catch is required even though Java always supports UTF-8.
                            text = new String(data, "UTF-8").replaceAll("[^0-9]", "");
                            ((MainActivity) context).showStaticPageById(AmountParser.toInt(text));
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }

                    } else if (urls[0].contains("product-item-link")) {

                        ((MainActivity) context).showProductOrder(AmountParser.toInt(urls[1]));
                        return true;

                    } else if (urls[0].contains("banner-item-link")) {
                        ((MainActivity) context).showProductBanner(AmountParser.toInt(urls[1]));
                        return true;

                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Reloads the description with no length limit.
        extraDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescription(Integer.MAX_VALUE);
            }
        });

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromCamera();
            }
        });

        // The gallery button picks several images or a single one depending on allowMultiple.
        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowMultiple) {
                    pickMultipleImages();
                } else {
                    pickImageFromFile();
                }
            }
        });

        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });

        // Each builder below checks its own product data and hides its container when there is
        // nothing to show.
        rootContainer.setVisibility(View.VISIBLE);
        showDescription(800);
        loadCategories();
        fillSizeFields();
        buildCountField();
        setupEditionField();
        fillProductOptions();
        fillFileOptions();
        fillGalleryOptions();

        updatePrice();

        setupRules();
    }

    /**
     * Starts the product request. The error path wraps the message as a failed response, so
     * onProductLoaded still hides the loader, and it also shows the message as a toast.
     */
    private void loadProduct() {
        final ResultCallback productCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onProductLoaded(response);
            }

            @Override
            public void onError(String message) {
                onProductLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };
        Product.load(productId, context, productCallback);
    }

    /**
     * Counts the standard sheets needed to cover the entered size in two orientations and keeps
     * the smaller. E.g. 120×60 with a 100×50 standard: ceil(1.2)×ceil(1.2)=4 one way and
     * ceil(0.6)×ceil(2.4)=1×3=3 the other, giving 3. Empty input gives 0.
     */
    private String computeLatCountText() {
        double[] sizes = readDimensions();
        float width = (float) sizes[0], height = (float) sizes[1];


        double flexibleRowLa = Math.ceil(width / product.standardWidth);
        double flexibleColumnLa = Math.ceil(height / product.standardHeight);

        double standardRowLa = Math.ceil(height / product.standardWidth);
        double standardColumnLa = Math.ceil(width / product.standardHeight);


        double counta = flexibleRowLa * flexibleColumnLa;
        double countb = standardRowLa * standardColumnLa;


        double count = Math.min(counta, countb);

        return String.format("%s : %s %s", getString(R.string.lat_count), UiUtils.formatNumber(count), getString(R.string.number));
    }


    /**
     * Returns the first FormItem whose group id matches, or null. The list must be non-null.
     */
    private FormItem findGroupById(List<FormItem> items, int id) {
        for (FormItem option : items) {
            if (option.getGroupId() == id)
                return option;
        }

        return null;
    }

    /**
     * Returns the first group whose options include the option id, skipping groups with a null
     * option list; null when none matches.
     */
    private FormItem findGroupByOption(List<FormItem> items, int id) {
        for (FormItem group : items) {
            if (group.getOption() == null) continue;
            for (ProductOption option : group.getOption()) {
                if (option.getId() == id)
                    return group;
            }
        }

        return null;
    }


    /**
     * Returns width, height and scale of the selected or entered size.
     */
    private double[] readDimensions() {
        // The ids match those in fillSizeFields. The result is always three values, and any part
        // that cannot be read stays at its default of 0 (scale 1).
        final int ID_SPINNER = 1, ID_TEXT_WIDTH = 2, ID_TEXT_HEIGHT = 3;
        double width = 0.0;
        double height = 0.0;
        double scale = 1.0;

        // A fixed-size product uses its fixed width and height with scale 1.0 and reads no views.
        if (product.sizeType == 2) {
            width = product.fixedWidth;
            height = product.fixedHeight;
        } else {

            if (rootView.findViewById(ID_SPINNER) != null) {
                Bank dimensionItem = (Bank) ((Spinner) rootView.findViewById(ID_SPINNER)).getSelectedItem();
                double selDimensionW = 0.0;
                double selDimensionH = 0.0;
                double custWidth = 0.0;
                double custHeight = 0.0;
                // The -1 entry reads both text fields. If the height fails to parse, e.g. width
                // "120" with an empty height, the parsed width is kept and the result is {120, 0,
                // 1}, which validation then rejects.
                if (dimensionItem.id == -1) {
                    if (rootView.findViewById(ID_TEXT_WIDTH) != null && rootView.findViewById(ID_TEXT_HEIGHT) != null) {
                        PersianText widthVw = rootView.findViewById(ID_TEXT_WIDTH);
                        PersianText heightVw = rootView.findViewById(ID_TEXT_HEIGHT);


                        try {
                            custWidth = Double.parseDouble(widthVw.getText().toString());
                            custHeight = Double.parseDouble(heightVw.getText().toString());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }


                        selDimensionW = custWidth;
                        selDimensionH = custHeight;
                        scale = 1.0;
                    }
                } else {

                    // A predefined entry is looked up by id in product.dimensions, and its width,
                    // height and scale are returned. An id with no match leaves all three at their
                    // defaults.
                    if (product.dimensions != null && product.dimensions.size() > 0) {
                        for (Dimension dimension : product.dimensions) {
                            if (dimension.id == dimensionItem.id) {
                                selDimensionW = dimension.width;
                                selDimensionH = dimension.height;
                                scale = dimension.scale;
                                break;
                            }
                        }
                    }
                }

                width = selDimensionW;
                height = selDimensionH;
            } else {
                // the product has no predefined dimensions, so read the manual size fields if they exist

                if (rootView.findViewById(ID_TEXT_WIDTH) != null && rootView.findViewById(ID_TEXT_HEIGHT) != null) {
                    // Without a spinner the fields always use scale 1.0. When neither a spinner
                    // nor the fields exist, the result is {0, 0, 1}.
                    scale = 1.0;
                    PersianText widthVw = rootView.findViewById(ID_TEXT_WIDTH);
                    PersianText heightVw = rootView.findViewById(ID_TEXT_HEIGHT);


                    try {
                        width = Double.parseDouble(widthVw.getText().toString());
                        height = Double.parseDouble(heightVw.getText().toString());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        }


        return new double[]{
                width,
                height,
                scale
        };
    }

    /**
     * True when any file option has uploadRequired set; a null list gives false.
     */
    private boolean hasRequiredFile(List<FileOption> fileOptions) {
        if (fileOptions == null) return false;

        for (FileOption option : fileOptions) {
            if (option.uploadRequired)
                return true;
        }

        return false;
    }

    /**
     * Handles the reply from updateOptionValue. When it succeeds with data true, the option's
     * group gets setUploadFailed for that option id and key.
     */
    private void onOptionRemoved(ApiResponse response) {
        if (!isAdded())
            return;

        // response.data is unboxed from Boolean here, so the success check comes first and
        // short-circuits.
        if (response.success && (boolean) response.data) {
            FormItem formItem = findGroupByOption(optionGroupViews, response.id);
            if (formItem != null) {
                ((EditableOptionGroupView) formItem).setUploadFailed(response.id, response.key);
            }
        }
    }

    /**
     * Shows the category trail in a horizontal list with reverseLayout true, so items run from the
     * end edge. The list is then scrolled to the last category so it starts in view.
     */
    private void onCategoriesLoaded(ApiResponse response) {
        if (!isAdded())
            return;
        if (response.success) {
            List<Category> data = (List<Category>) response.data;
            CategoryAdapter adapter = new CategoryAdapter(context, data);
            categoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, true));
            categoryRecycler.setAdapter(adapter);
            categoryRecycler.scrollToPosition(data.size() - 1);
        }
    }

    /**
     * Ignores a reply that arrives after detach. The loader is hidden before the success check; a
     * failure returns quietly because loadProduct's error path already showed the message. An
     * exception inside bindProduct is recorded and toasted, and views built before it stay on
     * screen.
     */
    private void onProductLoaded(ApiResponse response) {

        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        try {
            if (!response.success)
                return;

            product = (Product) response.data;
            bindProduct();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            UiUtils.showToast(context, e.getMessage());
        }


    }


    /**
     * Reads the picked file and shows a fixed error toast when reading fails. The attachment is
     * added to the current option's group view right away, then uploaded. The option id is
     * captured in a final local because currentOption can change before the callback runs. The
     * error callback fills in the id and key so onOptionImageUploaded can find the attachment.
     */
    private void uploadOptionFile(Uri imageUri) {
        FileData file = new ImageReader(getContext()).read(imageUri, false);

        if (file == null) {
            UiUtils.showToast(getContext(), "خطا در خواندن فایل");
            return;
        }


        // The group is found through currentOption's group id; no matching group means nothing is
        // shown or uploaded.
        FormItem item = findGroupById(optionGroupViews, currentOption.getGroupId());

        if (item == null)
            return;

        ImageAttachment image = new ImageAttachment(imageUri, file.name);

        if (item instanceof EditableOptionGroupView) {
            ((EditableOptionGroupView) item).addImage(currentOption.getId(), image);
        }


        final int optionId = currentOption.getId();
        ResultCallback uploadCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onOptionImageUploaded(response);
            }

            @Override
            public void onError(String message) {
                // The failure carries the option and file key as the server's answer does.
                ApiResponse failure = ApiResponse.failure(message);
                // The same id and key the server puts in a reply let onOptionImageUploaded mark
                // this exact attachment as failed.
                failure.id = optionId;
                failure.key = image.getId();
                onOptionImageUploaded(failure);
            }
        };

        FileOption.uploadImage(productId, currentOption.getId(), image.getId(), file, context, uploadCallback);
    }

    /**
     * Rejects the pick when width or height is still 0, because gallery images depend on a chosen
     * size. It shows a toast and clears uploadingFileSlot. Errors while reading the size are
     * recorded and their message shown.
     */
    private void uploadGalleryImages(int option, List<Uri> imageUris) {
        final UploadSlot slot = optionViews.get(option);
        try {
            double[] size = readDimensions();
            if (size[0] == 0.0 || size[1] == 0.0) {
                UiUtils.showToast(context, getString(R.string.error_no_size_entered));
                uploadingFileSlot = 0;
                return;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            UiUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Routes a picked Uri to the pending slot. A file slot first requires a size, since
     * uploadSlotImage sends width and height. It then stores the Uri, uploads it and replaces the
     * slot's status row with an "in sending" row under the option's card. Option slots upload
     * without a size and use "_option" tags. Each branch resets its slot to 0, and any exception
     * is recorded with a generic upload-error toast.
     */
    private void uploadFileForSlot(Uri imageUri) {
        try {
            if (uploadingFileSlot > 0) {
                final double[] size = readDimensions();
                if (size[0] == 0.0 || size[1] == 0.0) {
                    UiUtils.showToast(context, getString(R.string.error_no_size_entered));
                    uploadingFileSlot = 0;
                    return;
                }

                uploadedUris.put(uploadingFileSlot, imageUri);
                FileData file = new ImageReader(context).read(uploadedUris.get(uploadingFileSlot), false);
                ResultCallback uploadCallback = new ImageUploadCallback(this, uploadingFileSlot);
                FileOption.uploadSlotImage(productId, uploadingFileSlot, size[0], size[1],
                        file, context, uploadCallback);


                // Clearing the row's listener stops further taps on this slot from opening the
                // chooser again.
                rootView.findViewById(uploadingFileSlot).setOnClickListener(null);
                // Status rows are tagged "<slot id>_state_container", e.g. "17_state_container"
                // for slot 17. A row from an earlier pick is removed first, so each slot shows one
                // row.
                RelativeLayout imageContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(uploadingFileSlot) + "_state_container");
                if (imageContainer != null)
                    ((ViewManager) imageContainer.getParent()).removeView(imageContainer);
                View sourceView = rootView.findViewById(uploadingFileSlot);
                if (sourceView != null) {
                    // The status row is added to the card's inner container, the parent of the
                    // tapped row, so it appears under that row.
                    LinearLayout container = (LinearLayout) sourceView.getParent();
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setTag(String.valueOf(uploadingFileSlot) + "_state_container");
                    relativeLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    relativeLayout.setBackgroundResource(R.drawable.background_gray_dark);
                    TextView fileTitle = new PersianTextView(context);
                    fileTitle.setTextSize(titleTextSize);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        fileTitle.setTextColor(context.getColor(R.color.white));
                    else fileTitle.setTextColor(context.getResources().getColor(R.color.white));
                    fileTitle.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    fileTitle.setText(getString(R.string.in_sending));
                    // The text view is tagged "<slot id>_state_text", giving a handle to this
                    // row's text by slot id.
                    fileTitle.setTag(String.valueOf(uploadingFileSlot) + "_state_text");
                    relativeLayout.addView(fileTitle);
                    RelativeLayout.LayoutParams fileTitleParam = (RelativeLayout.LayoutParams) fileTitle.getLayoutParams();
                    fileTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    fileTitle.setLayoutParams(fileTitleParam);

                    container.addView(relativeLayout);
                    LinearLayout.LayoutParams relativeLayoutPrams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                    relativeLayoutPrams.leftMargin = smallMargin;
                    relativeLayoutPrams.bottomMargin = smallMargin;
                    relativeLayoutPrams.topMargin = smallMargin;
                    relativeLayoutPrams.rightMargin = smallMargin;
                    relativeLayout.setLayoutParams(relativeLayoutPrams);

                    ImageView fileIcon = new ImageView(context);
                    fileIcon.setImageResource(R.drawable.ic_check_white);
                    fileIcon.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    relativeLayout.addView(fileIcon);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fileIcon.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    fileIcon.setLayoutParams(lp);
                }

                // Reset after the upload starts so that the next pick goes to an option slot or
                // nowhere.
                uploadingFileSlot = 0;
            } else if (uploadingOptionSlot > 0) {

                FileData file = new ImageReader(context).read(imageUri, false);
                ResultCallback uploadCallback = new OptionUploadCallback(this, uploadingOptionSlot);
                FileOption.uploadOptionFile(productId, uploadingOptionSlot, file, context, uploadCallback);

                // The option branch finds its row by the option slot id, the same way the file
                // branch does.
                rootView.findViewById(uploadingOptionSlot).setOnClickListener(null);
                RelativeLayout imageContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(uploadingOptionSlot) + "_state_container_option");
                if (imageContainer != null)
                    ((ViewManager) imageContainer.getParent()).removeView(imageContainer);
                View sourceView = rootView.findViewById(uploadingOptionSlot);
                if (sourceView != null) {
                    LinearLayout container = (LinearLayout) sourceView.getParent();
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setTag(String.valueOf(uploadingOptionSlot) + "_state_container_option");
                    relativeLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    relativeLayout.setBackgroundResource(R.drawable.background_gray_dark);
                    TextView fileTitle = new PersianTextView(context);
                    fileTitle.setTextSize(titleTextSize);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        fileTitle.setTextColor(context.getColor(R.color.white));
                    else fileTitle.setTextColor(context.getResources().getColor(R.color.white));
                    fileTitle.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    fileTitle.setText(getString(R.string.in_sending));
                    fileTitle.setTag(String.valueOf(uploadingOptionSlot) + "_state_text_option");
                    relativeLayout.addView(fileTitle);
                    RelativeLayout.LayoutParams fileTitleParam = (RelativeLayout.LayoutParams) fileTitle.getLayoutParams();
                    fileTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    fileTitle.setLayoutParams(fileTitleParam);

                    container.addView(relativeLayout);
                    LinearLayout.LayoutParams relativeLayoutPrams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                    relativeLayoutPrams.leftMargin = smallMargin;
                    relativeLayoutPrams.bottomMargin = smallMargin;
                    relativeLayoutPrams.topMargin = smallMargin;
                    relativeLayoutPrams.rightMargin = smallMargin;
                    relativeLayout.setLayoutParams(relativeLayoutPrams);

                    ImageView fileIcon = new ImageView(context);
                    fileIcon.setImageResource(R.drawable.ic_check_white);
                    fileIcon.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                    relativeLayout.addView(fileIcon);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fileIcon.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    fileIcon.setLayoutParams(lp);
                }

                uploadingOptionSlot = 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            UiUtils.showToast(context, getResources().getString(R.string.error_file_upload));
        }

    }

    /**
     * Restores the submit button on both outcomes, undoing what submitOrder changed before
     * sending. On success it shows the loader again, opens the added-to-cart dialog in the child
     * fragment manager and increments the activity's cart count. On failure each server message is
     * toasted.
     */
    private void onOrderSubmitted(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        submitButton.setText(getString(R.string.order_submit));
        submitButton.setOnClickListener(this);

        if (response.success) {

            UiUtils.showLoader(rootView, R.id.component_loader_container);

            AddedToCartDialog dialog = new AddedToCartDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");
            activity.incrementCartCount();
        } else {
            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages) {
                    UiUtils.showToast(context, message);
                }
            }
        }
    }

    /**
     * Opens a GalleryDialog for the item. On success it finds the gallery with the same id in
     * product.galleries and removes its old status row. If that gallery now has images, it adds a
     * "selected" row under the card; tapping the row shows the first image full-screen from
     * ApiConstants.FILE_HOST plus the image path.
     */
    private void showGalleryPicker(GalleryItem item) {
        final ResultCallback galleryCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                for (GalleryItem gallery : product.galleries) {
                    if (gallery.id == item.id) {
                        RelativeLayout imageContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(gallery.id) + "_state_container_gallery");
                        if (imageContainer != null)
                            ((ViewManager) imageContainer.getParent()).removeView(imageContainer);

                        if (gallery.images != null && gallery.images.size() > 0) {
                            View sourceView = rootView.findViewById(gallery.id);
                            if (sourceView != null) {
                                LinearLayout container = (LinearLayout) sourceView.getParent();
                                RelativeLayout relativeLayout = new RelativeLayout(context);
                                relativeLayout.setTag(String.valueOf(gallery.id) + "_state_container_gallery");
                                relativeLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                                relativeLayout.setBackgroundResource(R.drawable.background_gray_dark);
                                TextView fileTitle = new PersianTextView(context);
                                fileTitle.setTextSize(titleTextSize);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    fileTitle.setTextColor(context.getColor(R.color.white));
                                else fileTitle.setTextColor(context.getResources().getColor(R.color.white));
                                fileTitle.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                                fileTitle.setText(getString(R.string.selected_uploaded));
                                relativeLayout.addView(fileTitle);
                                RelativeLayout.LayoutParams fileTitleParam = (RelativeLayout.LayoutParams) fileTitle.getLayoutParams();
                                fileTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                fileTitle.setLayoutParams(fileTitleParam);

                                container.addView(relativeLayout);
                                LinearLayout.LayoutParams relativeLayoutPrams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                                relativeLayoutPrams.leftMargin = smallMargin;
                                relativeLayoutPrams.bottomMargin = smallMargin;
                                relativeLayoutPrams.topMargin = smallMargin;
                                relativeLayoutPrams.rightMargin = smallMargin;
                                relativeLayout.setLayoutParams(relativeLayoutPrams);

                                ImageView fileIcon = new ImageView(context);
                                fileIcon.setImageResource(R.drawable.ic_check_white);
                                fileIcon.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
                                relativeLayout.addView(fileIcon);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fileIcon.getLayoutParams();
                                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                fileIcon.setLayoutParams(lp);
                                if (item.images != null && item.images.size() > 0) {
                                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // item.images is read when the row is tapped, not when
                                            // it is built, so it reflects the list at tap time.
                                            String path = ApiConstants.FILE_HOST + item.images.get(0).path;
                                            ImageDialog imageDialog = new ImageDialog();
                                            imageDialog.setImageUrl(path);
                                            imageDialog.show(activity.getSupportFragmentManager(), "dialog_image_full_screen");
                                        }
                                    });
                                }
                            }

                            // The loop stops only after a gallery with images was found; otherwise
                            // it goes on checking the remaining galleries.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        };


        GalleryDialog galleryDialog = new GalleryDialog();
        galleryDialog.setCallback(galleryCallback);
        galleryDialog.setParentManager(getFragmentManager());
        galleryDialog.setItem(item);
        galleryDialog.show(getFragmentManager(), "dialog_gallery_order");
    }

    /**
     * Only shows the panel with a fixed prefix and the option title. The upload starts when the
     * user picks camera or gallery in the panel.
     */
    final void showFileChooser(String title) {
        imageChooser.setVisibility(View.VISIBLE);

        String text = String.format("%s : %s", "انتخاب فایل برای", title);
        imageChooserTitle.setText(text);

    }

    /**
     * A product with categoryId 0 loads no trail; load errors are ignored, leaving the list empty.
     */
    private void loadCategories() {
        if (product == null) return;

        int id = product.categoryId;

        if (id == 0) return;

        final ResultCallback categoryCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onCategoriesLoaded(response);
            }

            @Override
            public void onError(String message) {

            }
        };

        Category.load(id, context, categoryCallback);
    }

    /**
     * Restores the dp and sp defaults that match the field initialisers, so bindViews always
     * converts from the same base values.
     */
    private void resetDefaults() {
        titleTextSize = 13;
        labelTextSize = 15;
        smallMargin = 5;
        topMargin = 6;
        bottomMargin = 8;
        spacing = 1;
        cornerRadius = 5;
        cardElevation = 3;
        cardPadding = 10;

        dividerSize = 2;
        useCompatPadding = true;
        contentPadding = 7;
        labelPadding = 3;

    }

    /**
     * Computes the price from the count, edition, size and scale, shows it with an optional
     * deposit line and returns it. onUploadPriceResult compares the returned value with the
     * server's. An empty count gives 1, so a price shows before input. With applyMinimumSize, a
     * 30×80 entry against a 50×50 minimum is priced as 50×80.
     */
    final double updatePrice() {
        // Returns 0 before the product loads, or when there is no count field, so the price text
        // stays untouched.
        if (product == null) return 0;

        int count = 0;

        if (product.countFields == null || product.countFields.size() == 0) return 0;

        int edition = 1;

        if (product.hasEdition) {
            if (editionText.getText() != null && !editionText.getText().toString().equals("")) {
                edition = AmountParser.toInt(editionText.getText().toString());
                // The parsed edition is stored on the product only when the box has text; an empty
                // box prices one edition but leaves product.edition as it was.
                product.edition = edition;
            }
        }

        if (product.countFields.get(0).type == 0) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 1;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else if (product.countFields.get(0).type == 1) {
            String countText = ((PersianText) rootView.findViewById(6)).getText().toString();
            if (countText.equalsIgnoreCase(""))
                count = 1;
            else {
                count = AmountParser.toInt(((PersianText) rootView.findViewById(6)).getText().toString());
            }
        } else {
            count = ((Bank) ((Spinner) rootView.findViewById(8)).getSelectedItem()).id;
        }

        double[] size = readDimensions();

        double width = size[0];
        double height = size[1];
        if (product.applyMinimumSize) {
            width = Math.max(product.minWidth, width);
            height = Math.max(product.minHeight, height);
        }

        double price = product.calculatePrice(width, height, count, edition, size[2], context);
        // The price is cast to int for display, so any fraction is dropped from the text but kept
        // in the returned value.
        String text = String.format("%s : %s", getString(R.string.order_price), UiUtils.formatPrice(getContext(), (int) price, true));
        priceText.setText(text);

        if (product.depositPercent > 0f) {
            depositPriceText.setVisibility(View.VISIBLE);
            // Computes the deposit from the int-cast price, e.g. 25 percent of 120000 is 30000.
            // The line is only ever made visible here, never hidden again.
            text = String.format("%s : %s", getString(R.string.deposit_price), UiUtils.formatPrice(getContext(), product.depositPercent / 100f * (int) price, true));
            depositPriceText.setText(text);
        }
        return price;
    }

    private void setupRules() {
        final AppSettings settings = AppSettings.getInstance(context);

        if (settings == null || !settings.rulesEnabled) return;

        ruleHolder.setVisibility(View.VISIBLE);
        rulesAccepted = false;

        ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rulesAccepted = isChecked;
            }
        });


        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.rulesPath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://" + settings.host + settings.rulesPath));
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the count input for a single count field; with more than one field it builds nothing.
     * An optional label (id 22) sits at the left, and the input is aligned right and after the
     * label. RIGHT_OF and, from API 17, END_OF both reference id 22. Type 0 and 1 inputs get id 6
     * and type 2 a spinner with id 8, the ids updatePrice, validateOrder and submitOrder read.
     */
    private void buildCountField() {


        final int VERSION = Build.VERSION.SDK_INT;

        if (product.countFields == null) return;

        if (product.countFields.size() > 1) {
            return;
        }

        CountField field = product.countFields.get(0);

        PersianText countText;

        // Without a label (width MATCH_PARENT) the type 1 and type 2 inputs span the container.
        // With a label they take half the measured width less two margins, e.g. 600 px wide with
        // 5 px margins gives 290.
        int formWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        if (product.countLabel != null && !product.countLabel.equalsIgnoreCase("")) {
            formWidth = countContainer.getMeasuredWidth() / 2 - (smallMargin * 2);

            TextView countLabelText = new PersianTextView(context);
            countLabelText.setHint(product.countLabel);
            countLabelText.setId(22);
            countLabelText.setTextSize(titleTextSize - 4);
            countLabelText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            countLabelText.setGravity(Gravity.CENTER);
            countContainer.addView(countLabelText, formWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) countLabelText.getLayoutParams();
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            labelParams.rightMargin = smallMargin;
            labelParams.topMargin = smallMargin;
            labelParams.leftMargin = smallMargin;
            labelParams.bottomMargin = smallMargin;

            countLabelText.setLayoutParams(labelParams);
        }


        // count entered in a text box
        if (field.type == 0) {
            countText = new PersianText(context);
            // formWidth is recomputed here, but the type 0 box is then added at MATCH_PARENT
            // width.
            formWidth = countContainer.getMeasuredWidth() / 2 - (smallMargin * 2);
            countText.setId(6);
            countText.setHint(getString(R.string.count));
            countText.setInputType(InputType.TYPE_CLASS_NUMBER);
            countText.setTextSize(titleTextSize);
            countText.setGravity(Gravity.RIGHT);
            countText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            countText.setBackgroundResource(R.drawable.background_border_gray);
            countContainer.addView(countText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) countText.getLayoutParams();

            countParams.rightMargin = smallMargin;
            countParams.topMargin = smallMargin;
            countParams.leftMargin = smallMargin;
            countParams.bottomMargin = smallMargin;
            countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            countParams.addRule(RelativeLayout.RIGHT_OF, 22);

            if (VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                countParams.addRule(RelativeLayout.END_OF, 22);
            }

            countText.setLayoutParams(countParams);

            countText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Types 0 and 1 reprice in onTextChanged, so each keystroke updates the price
                // immediately.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePrice();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        if (field.type == 1) {
            countText = new PersianText(context);
            countText.setId(6);
            countText.setHint(getString(R.string.count));
            countText.setInputType(InputType.TYPE_CLASS_NUMBER);
            countText.setTextSize(titleTextSize);
            countText.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            countText.setBackgroundResource(R.drawable.background_border_gray);
            countContainer.addView(countText, formWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams spinnerLayoutParams = (RelativeLayout.LayoutParams) countText.getLayoutParams();
            spinnerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            spinnerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 22);
            if (VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                spinnerLayoutParams.addRule(RelativeLayout.END_OF, 22);
            }

            spinnerLayoutParams.rightMargin = smallMargin;
            spinnerLayoutParams.topMargin = smallMargin;
            spinnerLayoutParams.leftMargin = smallMargin;
            spinnerLayoutParams.bottomMargin = smallMargin;

            countText.setLayoutParams(spinnerLayoutParams);

            countText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePrice();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // count chosen from a list
        if (field.type == 2) {
            // Each spinner item's id is the CountOption id and its title the count as text. The
            // id, not the title, is what the price and order code read.
            List<Bank> countStrings = new ArrayList<>();
            for (CountOption option : field.options) {
                Bank bankItem = new Bank();
                bankItem.id = option.id;
                bankItem.title = String.valueOf(option.count);
                countStrings.add(bankItem);
            }


            BankSpinnerAdapter spinnerAdapter = new BankSpinnerAdapter(context, countStrings);
            Spinner countSpinner = new Spinner(context);
            countSpinner.setId(8);
            countSpinner.setAdapter(spinnerAdapter);
            countSpinner.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            countContainer.addView(countSpinner, formWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            countSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);
            RelativeLayout.LayoutParams spinnerLayoutParams = (RelativeLayout.LayoutParams) countSpinner.getLayoutParams();
            spinnerLayoutParams.rightMargin = smallMargin;
            spinnerLayoutParams.topMargin = smallMargin;
            spinnerLayoutParams.leftMargin = smallMargin;
            spinnerLayoutParams.bottomMargin = smallMargin;

            spinnerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            spinnerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 22);
            if (VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                spinnerLayoutParams.addRule(RelativeLayout.END_OF, 22);
            }

            countSpinner.setLayoutParams(spinnerLayoutParams);


            // The spinner's first selection after layout also triggers a reprice.
            countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updatePrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    }

    /**
     * Called by form items when an option value changes. The value is sent to the server and the
     * reply goes to onOptionRemoved; errors are toasted only while the fragment is attached.
     */
    @Override
    public void onOptionValueChanged(int optionId, String key, String value) {
        final ResultCallback optionCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onOptionRemoved(response);
            }

            @Override
            public void onError(String message) {
                if (isAdded())
                    UiUtils.showToast(context, message);
            }
        };

        FileOption.updateOptionValue(productId, optionId, key, value, context, optionCallback);
    }

    /**
     * The flag stops refresh from reopening this page once the user has moved to the cart.
     */
    @Override
    public void onViewCart() {
        cartOpened = true;
        activity.showCart();
    }

    /**
     * Updates the product's option state before repricing, because calculatePrice reads from the
     * product.
     */
    @Override
    public void onOptionToggled(int id, boolean availability, Object value) {
        product.toggleOption(id, availability, value);
        updatePrice();
    }

    /**
     * Inflates without attaching, since the fragment manager attaches the returned view. Views are
     * bound before loadProduct so that its callback finds them ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_order, container, false);

        activity.setPageTitle(getString(R.string.page_title_product_order));
        bindViews();
        loadProduct();


        return rootView;
    }

    /**
     * Uses a back press to close the chooser panel when it is open; otherwise returns false and
     * leaves the back press to the caller.
     */
    @Override
    public boolean handleBackPress() {
        if (imageChooser.getVisibility() == View.VISIBLE) {
            imageChooser.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Unless the cart was opened from here, pops this page and reopens the same product, so the
     * whole form is rebuilt from fresh data.
     */
    @Override
    public void refresh() {
        if (!cartOpened) {
            activity.popBackStackTimes(1);
            activity.showProductOrder(productId);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Only the submit button is registered with this listener, in bindProduct and
     * onOrderSubmitted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_product_order_btn_submit:
                submitOrder();
                break;
        }
    }

    /**
     * Stores the option and opens the activity's chooser, with multiple selection when the option
     * type is 8 and the option's allowed types. The result may be a Uri, an Intent with ClipData
     * or an Intent with a single Uri, and each Uri is uploaded against the stored option.
     */
    @Override
    public void onChooseFile(ProductOption currentOption) {

        this.currentOption = currentOption;
        ResultCallback fileCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.success) {
                    Object object = response.data;
                    if (object instanceof Uri) {
                        Uri uri = (Uri) object;
                        uploadOptionFile(uri);
                    } else {
                        Intent data = (Intent) response.data;
                        if (data.getClipData() != null) {
                            int imageCount = data.getClipData().getItemCount();
                            for (int i = 0; i < imageCount; i++) {
                                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                                uploadOptionFile(imageUri);
                            }
                        } else if (data.getData() != null) {
                            uploadOptionFile(data.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        };
        activity.showImageChooser(currentOption.getType() == 8, fileCallback, currentOption.getAllowedTypes());
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView starts loading
     * this id right away.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Passes the new size to the product, then reprices so the shown price follows it.
     */
    @Override
    public void onDimensionChanged(int width, int height) {
        product.setDimension(width, height);
        updatePrice();
    }

}
