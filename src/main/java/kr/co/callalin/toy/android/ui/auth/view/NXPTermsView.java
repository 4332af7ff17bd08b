/*
 * Shows a terms-agreement screen: a title, a description, a list of term rows built from NXToyTerm
 * data, and right, left and close buttons. initView caches the buttons, routes their clicks
 * through one id-based handler and creates the row list. setTermsList then inflates one
 * NXPTermsItem per term, prefixes the title for Korea, and disables rows whose parent term is not
 * agreed in originalTermList. Checkbox and view-terms clicks on a row reach the registered
 * listeners along with that row's NXToyTerm. getTermsItemListToMap lets callers find a row again
 * by termID.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPTermsView
        extends NXPLinearLayout
{
    private TextView   titleTextView;
    private TextView   descriptionTextView;
    private AppCompatButton rightButton;
    private ImageButton   closeButton;
    private Button     leftButton;

    /**
     * Any of these listeners may be left unset, and each use checks for null first.
     */
    private NXPTermsAgreementStateChangeListener   termsAgreementStateChangeListener;
    private NXPTermsAgreementButtonClickListener   termsAgreementButtonClickListener;
    private NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener;
    private OnClickListener                        closeButtonClickListener;

    /**
     * Filled by setTermsList in creation order. Each row's tag holds its NXToyTerm.
     */
    private List<NXPTermsItem> termsItemList;

    private final NXClickListener onSwallowClickListener = new NXClickListener()
    {
        @Override
        protected void onSwallowClick(View view)
        {
            // This check comes before the id dispatch, so while no agreement-button listener is
            // set even the close button does nothing, whatever close listener exists.
            if(termsAgreementButtonClickListener == null)
            {
                ToyLog.d("NXPTermsAgreementButtonClickListener is null");
                return;
            }

            int id = view.getId();
            // agree_all goes to the right-button callback and agree_and_start to the left one.
            if (id == R.id.npterms_agree_all)
            {
                termsAgreementButtonClickListener.onRightButtonClick();
            }
            else if (id == R.id.npterms_agree_and_start)
            {
                termsAgreementButtonClickListener.onLeftButtonClick();
            }
            else if (id == R.id.closeBtn)
            {
                if(closeButtonClickListener == null)
                {
                    ToyLog.d("CloseButtonClickListener is null");
                    return;
                }

                closeButtonClickListener.onClick(view);
            }
        }
    };

    public NXPTermsView(Context context)
    {
        super(context);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void initView()
    {
        // INVISIBLE hides the back button but keeps its space in the layout.
        findViewById(R.id.backBtn).setVisibility(INVISIBLE);
        titleTextView = (TextView)findViewById(R.id.title);
        titleTextView.setMaxLines(2);

        descriptionTextView = (TextView)findViewById(R.id.terms_description);

        rightButton = (AppCompatButton)findViewById(R.id.npterms_agree_all);
        rightButton.setOnClickListener(onSwallowClickListener);
        // The right button's text shrinks uniformly from 14sp down to as little as 3sp, in 1sp
        // steps, to fit its bounds.
        rightButton.setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        leftButton = (Button)findViewById(R.id.npterms_agree_and_start);
        leftButton.setOnClickListener(onSwallowClickListener);

        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);

        // The list is created here, so setTermsList, getTermsItemListToMap and
        // setAllCheckBoxBackgroundResource all need initView to have run.
        termsItemList = new ArrayList<>();
    }


    private NXPTermsItem createTermsItem(final NXToyTerm terms, List<NXToyTerm> originalTermList, NXLocale.COUNTRY countryCode)
    {
        Context context = getContext();
        NXPTermsItem termsItem = (NXPTermsItem) View.inflate(context, R.layout.nxp_terms_view_item, null);

        String title;
        // For Korea the label is always taken from the Korean locale, whatever the device
        // language. optional == 1 gives "(<optional label>) title", and any other value uses the
        // required label.
        if(countryCode == NXLocale.COUNTRY.Korea)
        {
            String optionText = terms.optional == 1 ? NXLocalizedString.getText(context, NXLocale.LOCALE.KO_KR.getLocaleCode(), R.string.npterms_optional) : NXLocalizedString.getText(context, NXLocale.LOCALE.KO_KR.getLocaleCode(), R.string.npterms_required);
            title = String.format("(%s) %s", optionText, terms.title);
        }
        else
        {
            title = terms.title;
        }

        termsItem.setTermsTitle(title);
        // The tag keeps the term so that getTermsItemListToMap can key rows by termID.
        termsItem.setTag(terms);
        termsItem.setOnCheckBoxClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View view)
            {
                if(termsAgreementStateChangeListener != null)
                {
                    // Both the term and its row are passed, so the listener can restyle that row's
                    // checkbox.
                    termsAgreementStateChangeListener.onCheckBoxClick(terms, termsItem);
                }
            }
        });

        termsItem.setOnTermsViewButtonClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View view)
            {
                if(termsViewContentsButtonClickListener != null)
                {
                    termsViewContentsButtonClickListener.onShowTerms(terms.title, terms.termID);
                }
            }
        });

        // A sub-term stays disabled while its parent term is missing or not agreed.
        boolean isFound = false;
        int isAgree = 0;
        // A linear search takes the first term whose termID equals pTermsID. For example, pTermsID
        // 5 with term 5 at isAgree 0 disables the row. pTermsID 7 with no such term also disables
        // it. pTermsID 0 with no term 0 leaves the row as inflated.
        for(NXToyTerm originalTerm : originalTermList)
        {
            if(terms.pTermsID == originalTerm.termID)
            {
                isFound = true;
                isAgree = originalTerm.isAgree;
                break;
            }
        }

        // This code only ever disables a row and never enables one.
        if(isFound)
        {
            if(isAgree != 1)
            {
                termsItem.setTermsItemEnabled(false);
            }
        }
        else
        {
            if(terms.pTermsID != 0)
            {
                termsItem.setTermsItemEnabled(false);
            }
        }


        return termsItem;
    }

    public void setOnCloseButtonClickListener(OnClickListener onCloseButtonClickListener)
    {
        closeButtonClickListener = onCloseButtonClickListener;
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener termsAgreementStateChangeListener)
    {
        this.termsAgreementStateChangeListener = termsAgreementStateChangeListener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener termsAgreementButtonClickListener)
    {
        this.termsAgreementButtonClickListener = termsAgreementButtonClickListener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener)
    {
        this.termsViewContentsButtonClickListener = termsViewContentsButtonClickListener;
    }

    public Map<Integer, NXPTermsItem> getTermsItemListToMap()
    {
        // A new map is built on each call, keyed by termID. Rows that share a termID keep only the
        // last one.
        Map<Integer, NXPTermsItem> termsItemMap = new HashMap<>();

        for(NXPTermsItem termsItem : termsItemList)
        {
            termsItemMap.put(((NXToyTerm)termsItem.getTag()).termID, termsItem);
        }

        return termsItemMap;
    }

    public void setTermsList(List<NXToyTerm> termsList, List<NXToyTerm> originalTermList, NXLocale.COUNTRY countryCode)
    {
        ToyLog.d("setTermsList : " + termsList);
        // A null or empty list only logs, and the existing rows, scroll state and terms_layout
        // visibility stay as they are.
        if (termsList == null || termsList.isEmpty())
        {
            ToyLog.d("setTermsList is null");
        }
        else
        {
            LinearLayout termsLayout = (LinearLayout) findViewById(R.id.npterms_terms);

            // Rows are appended without clearing, so a second call adds to both the layout and
            // termsItemList. originalTermList is iterated for every row and must be non-null here.
            for (NXToyTerm terms : termsList)
            {
                NXPTermsItem termsItem = createTermsItem(terms, originalTermList, countryCode);
                termsLayout.addView(termsItem);
                termsItemList.add(termsItem);
            }

            NPScrollView scrollView = (NPScrollView)findViewById(R.id.terms_list_scrollview);
            if(scrollView != null)
            {
                // Scrolling is enabled for any non-empty list, with no size threshold.
                scrollView.setScrollEnabled(true);
            }

            findViewById(R.id.terms_layout).setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String text)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(text);
        }
    }

    public void setDescriptionTextView(String text)
    {
        if(descriptionTextView != null)
        {
            descriptionTextView.setText(text);
        }
    }

    public void setCloseButtonVisibility(int visibility)
    {
        if(closeButton != null)
        {
            closeButton.setVisibility(visibility);
        }
    }

    public void setRightButtonText(String text)
    {
        if(rightButton != null)
        {
            rightButton.setText(text);
        }
    }

    public void setRightButtonEnabled(boolean enabled)
    {
        if(rightButton != null)
        {
            rightButton.setEnabled(enabled);
        }
    }

    public void setLeftButtonText(String text)
    {
        if(leftButton != null)
        {
            leftButton.setText(text);
        }
    }

    public void setLeftButtonEnabled(boolean enabled)
    {
        if(leftButton != null)
        {
            leftButton.setEnabled(enabled);
        }
    }

    public void setAllCheckBoxBackgroundResource(int resId)
    {
        // This covers every row created so far, disabled ones included.
        for(NXPTermsItem termsItem : termsItemList)
        {
            termsItem.setCheckBoxBackgroundResource(resId);
        }
    }

    public interface NXPTermsAgreementStateChangeListener
    {
        /**
         * Receives the row's term together with the row itself.
         */
        void onCheckBoxClick(NXToyTerm termsItem, NXPTermsItem checkBoxTermsItem);
    }

    public interface NXPTermsAgreementButtonClickListener
    {
        /**
         * Right matches the agree_all button and left matches agree_and_start.
         */
        void onRightButtonClick();
        void onLeftButtonClick();
    }

    public interface NXPTermsViewContentsButtonClickListener
    {
        /**
         * Receives the term's title and termID.
         */
        void onShowTerms(String termsName, int termsId);
    }
}
