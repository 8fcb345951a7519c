/*
 * Builds the About dialog from a layout with two text lines. Each line becomes a clickable span
 * over its whole text. One opens a chooser for an email whose subject holds the app name and
 * version. The other opens the community page in a viewer. Both sit in a MaterialDialog that uses
 * the shared title and body fonts and has one OK button.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Toolkit.NoUnderlineClickableSpan;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class AboutDialogFragment extends BaseDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A throwaway LinearLayout is passed as parent with attachToRoot false, so the root's
        // layout params are resolved without the view being attached. The dialog attaches the view
        // later through customView.
        View view = inflater.inflate(R.layout.activity_about, new LinearLayout(getActivity()), false);
        // Read once and made final so the click handler below can put it in the email subject. For
        // example, app name "X" and version "1.2" give the subject "X (1.2)".
        final String version = Toolkit.getAppVersion(getActivity());


        TextView contactTextView = (TextView) view.findViewById(R.id.developerEmail);
        String text = getString(R.string.about_email_text);
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(text);
        // The span runs from 0 to text.length(), so a tap anywhere on the text fires it.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
        str.setSpan(new NoUnderlineClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { getString(R.string.email_address) });
                email.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name) + " (" + version + ")");
                startActivity(Intent.createChooser(email, "Send us an email"));
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contactTextView.setText(str);
        // Without LinkMovementMethod, taps on a ClickableSpan never reach its onClick.
        contactTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contactTextView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));


        TextView openUrlTextView = (TextView) view.findViewById(R.id.communityURL);
        text = getString(R.string.about_community_text);
        // Final for the same reason as version: the anonymous span reads it only when tapped.
        final String url = getString(R.string.community_url);
        str = new SpannableStringBuilder();
        str.append(text);
        str.setSpan(new NoUnderlineClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        openUrlTextView.setText(str);
        openUrlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        openUrlTextView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));

        MaterialDialog dialog = new MaterialDialog
                .Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.about_button))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

        return dialog;
    }
}
