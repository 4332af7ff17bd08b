/*
 * Shows a localized sentence in which the terms-of-use and privacy-policy phrases are clickable,
 * underlined, black links. show fetches the three strings from the locale manager, pairs each link
 * phrase with a ClickableSpan, and uses makeSpannable to place the spans over the first place each
 * phrase appears. Both links call one listener set through setButtonClickListener, and the clicked
 * view's tag tells the listener which link was hit.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPTermsPrivacyPolicyView
        extends NXPRelativeLayout
{
    private TextView            termsAndPrivacyPolicyTextView;
    /**
     * One listener is shared by both links. It is read when a link is clicked, not when the spans
     * are built.
     */
    private OnClickListener     linkClickListener;
    private NXToyLocaleManager  localeManager;



    public NXPTermsPrivacyPolicyView(Context context)
    {
        super(context);
    }


    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initView()
    {
        localeManager = NXToyLocaleManager.getInstance(getContext());
        termsAndPrivacyPolicyTextView = (TextView) findViewById(R.id.tvTermsAndPrivacyPolicyLink);
    }


    public void show()
    {
        // isShown is true only while this view and its ancestors are visible and attached. A view
        // that is showing is therefore not rebuilt, while a hidden one rebuilds its text on every
        // call.
        if (isShown())
        {
            return;
        }

        final String termsOfUseLinkText =  localeManager.getString(R.string.npres_auth_arena_terms_of_use_link);
        final String privacyPolicyLinkText = localeManager.getString(R.string.npres_auth_arena_privacy_policy_link);

        List<NXClickableSpan> links = new ArrayList<>();

        links.add(new NXClickableSpan(termsOfUseLinkText, new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                // Tagging the clicked text view with the link text lets the single listener tell
                // the two links apart through view.getTag().
                view.setTag(termsOfUseLinkText);
                linkClickListener.onClick(view);
            }
        }));

        links.add(new NXClickableSpan(privacyPolicyLinkText, new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                view.setTag(privacyPolicyLinkText);
                linkClickListener.onClick(view);
            }
        }));

        termsAndPrivacyPolicyTextView.setClickable(true);
        // The transparent highlight stops a selection color from flashing over a tapped link.
        termsAndPrivacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);

        String text = localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text);


        termsAndPrivacyPolicyTextView.setText(makeSpannable(text, links));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsAndPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        setVisibility(VISIBLE);
    }


    public void setButtonClickListener(OnClickListener onClickListener)
    {
        linkClickListener = onClickListener;
    }


    public static Spannable makeSpannable(String text, List<NXClickableSpan> links)
    {
        Spannable spannable = new SpannableString(text);
        for (NXClickableSpan link : links)
        {
            String content = link.getContent();
            // Only the first occurrence of each link phrase is marked. For example, in "Agree to
            // Terms and Privacy" the content "Terms" gives start 9 and end 14.
            int start = text.indexOf(content);
            int end = start + content.length();
            // Each link gets three spans over the same range: one for clicks, one for the
            // underline and one for black text.
            spannable.setSpan(link.getClickableSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }


    /**
     * Pairs a link's visible text with the span to apply over it. makeSpannable finds that text
     * inside the full sentence.
     */
    public static class NXClickableSpan
    {
        String content;
        ClickableSpan clickableSpan;


        public NXClickableSpan(@NonNull String content, @NonNull ClickableSpan clickableSpan)
        {
            this.content = content;
            this.clickableSpan = clickableSpan;
        }


        public String getContent()
        {
            return content;
        }


        public ClickableSpan getClickableSpan()
        {
            return clickableSpan;
        }
    }
}
