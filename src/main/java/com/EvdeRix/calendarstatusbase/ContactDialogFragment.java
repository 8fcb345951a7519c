/*
 * Builds the contact dialog from a custom view with two tappable text lines. One starts an email
 * chooser and the other opens the community page. The view is shown inside a MaterialDialog with
 * the app's title and body fonts and a single OK button.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Toolkit.NoUnderlineClickableSpan;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class ContactDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating against a throwaway LinearLayout without attaching it gives the root's layout
        // params something to resolve against.
        View customView = inflater.inflate(R.layout.dialog_contact, new LinearLayout(getActivity()), false);


        // Read once here and captured by the click handler for the email subject.
        final String finalAppVersion = Toolkit.getAppVersion(getActivity());


        final TextView emailTextView = (TextView) customView.findViewById(R.id.developerEmail);

        final String emailText = getString(R.string.about_email_text);
        SpannableStringBuilder emailFull = new SpannableStringBuilder();
        emailFull.append(emailText);
        // The span covers the whole text, so a tap anywhere on it sends an ACTION_SEND intent
        // typed message/rfc822. That type limits the chooser to email apps, and the intent carries
        // the address from a string resource and the app name and version as subject.
        emailFull.setSpan(new NoUnderlineClickableSpan() {
                              @Override
                              public void onClick(View widget) {
                                  Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                  emailIntent.setType("message/rfc822");
                                  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_address)});
                                  emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (" + finalAppVersion + ")");
                                  startActivity(Intent.createChooser(emailIntent, "Send us an email"));
                              }
                          }
                , 0, emailText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        emailTextView.setText(emailFull);
        // LinkMovementMethod is what delivers taps to the clickable span; without it onClick is
        // never called.
        emailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        emailTextView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));


        final TextView communityTextView = (TextView) customView.findViewById(R.id.communityURL);

        final String communityText = getString(R.string.about_community_text);
        String communityTempURL = getString(R.string.community_url);
        // The community address comes from a string resource and is parsed into the view intent on
        // each tap.
        final String url = communityTempURL;
        SpannableStringBuilder communityFull = new SpannableStringBuilder();
        communityFull.append(communityText);
        communityFull.setSpan(new NoUnderlineClickableSpan() {
                                  @Override
                                  public void onClick(View widget) {
                                      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                      browserIntent.setData(Uri.parse(url));
                                      startActivity(browserIntent);
                                  }
                              }
                , 0, communityText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        communityTextView.setText(communityFull);
        communityTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The link color is set to the regular text color, so the tappable lines look like the
        // surrounding text.
        communityTextView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));


        // The custom view is not wrapped in a scroll view, since the second argument is false.
        return new MaterialDialog.Builder(getActivity())
                .customView(customView, false)
                .title(getUpperCaseTitleFromRes(R.string.contact_button))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }
}
