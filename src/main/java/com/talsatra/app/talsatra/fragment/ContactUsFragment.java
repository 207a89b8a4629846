/*
 * Fills the contact screen from stored app settings: text fields, a logo loaded through Picasso,
 * and one icon per social network. Each icon whose link is non-empty opens that link when tapped;
 * the others are hidden. All work happens synchronously in onCreateView. When loading the settings
 * returns null, the views keep what the layout defines and every icon stays visible.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.AppSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ContactUsFragment extends BaseFragment {
    private void bindContactInfo() {
        PersianTextView title = rootView.findViewById(R.id.frg_contact_us_txt_title);
        PersianTextView address = rootView.findViewById(R.id.frg_contact_us_txt_address);
        PersianTextView email = rootView.findViewById(R.id.frg_contact_us_txt_email);
        PersianTextView phone = rootView.findViewById(R.id.frg_contact_us_txt_phone);
        PersianTextView website = rootView.findViewById(R.id.frg_contact_us_txt_web_site);
        final ImageView logo = rootView.findViewById(R.id.frg_contact_us_img_logo);

        final ImageView facebookImg = rootView.findViewById(R.id.frg_contact_us_img_social_facebook);
        final ImageView twitterImg = rootView.findViewById(R.id.frg_contact_us_img_social_twitter);
        final ImageView instagramImg = rootView.findViewById(R.id.frg_contact_us_img_social_instagram);
        final ImageView linkedinImg = rootView.findViewById(R.id.frg_contact_us_img_social_linkedin);
        final ImageView telegramImg = rootView.findViewById(R.id.frg_contact_us_img_social_telegram);
        // Final so the click listeners below can read its link fields at tap time.
        final AppSettings settings = AppSettings.load(context);
        if (settings == null) {
            return;
        }
        title.setText(settings.title);
        address.setText(settings.address);
        phone.setText(settings.phone);
        website.setText(settings.website);
        email.setText(settings.email);
        // The logo source is chosen first and a single request is started below.
        RequestCreator requestCreator;
        // These ids always show the bundled logo
        if (settings.logo == null || settings.companyId == 586 || settings.companyId == 60) {
            requestCreator = Picasso.get().load(R.drawable.ic_logo);
        } else {
            // settings.logo is a relative path appended to the file host.
            String logoUrl = ApiConstants.FILE_HOST + settings.logo;
            // e.g. a logo of "img/a.png" is appended straight after FILE_HOST with no separator
            // added, so any slash must come from one of the two parts.
            requestCreator = Picasso.get().load(logoUrl);
        }
        // Picasso loads in the background and sets the image on the view when it is ready.
        requestCreator.into(logo);

        // equalsIgnoreCase("") is true only for the empty string, so this is a null-or-empty test;
        // a link made only of spaces still counts as set.
        if (settings.facebook != null && !settings.facebook.equalsIgnoreCase("")) {
            facebookImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(context, settings.facebook);
                }
            });
        } else {
            // GONE removes the icon from layout, so the remaining icons close the gap.
            facebookImg.setVisibility(View.GONE);
        }

        // Same test and handling as the facebook icon; the next three networks repeat it.
        if (settings.twitter != null && !settings.twitter.equalsIgnoreCase("")) {
            twitterImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(context, settings.twitter);
                }
            });
        } else {
            twitterImg.setVisibility(View.GONE);
        }

        if (settings.instagram != null && !settings.instagram.equalsIgnoreCase("")) {
            instagramImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(context, settings.instagram);
                }
            });
        } else {
            instagramImg.setVisibility(View.GONE);
        }

        if (settings.linkedin != null && !settings.linkedin.equalsIgnoreCase("")) {
            linkedinImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(context, settings.linkedin);
                }
            });
        } else {
            linkedinImg.setVisibility(View.GONE);
        }

        if (settings.telegram != null && !settings.telegram.equalsIgnoreCase("")) {
            telegramImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openUrl(context, settings.telegram);
                }
            });
        } else {
            telegramImg.setVisibility(View.GONE);
        }
    }

    //________________ Methods _________________________________________________________

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before bindContactInfo, which finds every view inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_contact_us, container, false);
        activity.setPageTitle(getString(R.string.page_title_contact_us));
        bindContactInfo();
        return rootView;
    }
}
