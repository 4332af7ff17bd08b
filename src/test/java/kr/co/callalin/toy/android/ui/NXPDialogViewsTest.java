/*
 * Inflates each dialog's layout on a plain activity and drives it through its setters the way its
 * dialog would. Click listeners append names to one events list, and comparing events.toString()
 * checks both which callbacks fired and in what order. The banner test also carries a view's state
 * into a rebuilt view with NXPUIBackupUtil, as on a configuration change. State is saved from the
 * dialog by the view's backup ids, the web view is moved into the new layout, and the state is
 * restored after setContentView.
 */
package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundConfirmView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

/**
 * The views of the banner, game info, settlement, share and date picker dialogs, inflated and fed
 * as their dialogs do (the dialogs themselves wait for NPAccount).
 */
@RunWith(RobolectricTestRunner.class)
public class NXPDialogViewsTest {
    /**
     * Created with each test instance, so events starts empty in every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * The cast to the caller's type is unchecked. A layout whose root does not match fails with
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T inflate(int layout) {
        return (T) View.inflate(activity, layout, null);
    }

    private View.OnClickListener record(String name) {
        return v -> events.add(name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerLoadsItsPageReportsClicksByKeyAndKeepsTheCheckBoxAcrossARebuild() {
        NXPBannerView banner = inflate(R.layout.nxp_banner_view);
        WebView web = new WebView(activity);
        // The WebView comes from outside the layout, so it can be handed on to a rebuilt view
        // later.
        banner.addBannerWebView(web);
        banner.setOnBannerClickListener((key, which) -> events.add(key + "/" + which));
        banner.setOnCheckBoxChangeListener(checked -> events.add("checked " + checked));
        banner.setWorkOnButtonText("Go");
        banner.setWorkOnButtonVisibility(View.VISIBLE);
        // The 2 is the key in click reports: a link in the page reports "2/0" and the work-on
        // button reports "2/1".
        banner.loadUrl("https://example.com/banner/2", 2);
        assertEquals("https://example.com/banner/2", shadowOf(web).getLastLoadedUrl());

        // The view handles the link itself, returns true, and reports it as key 2, which 0.
        assertTrue(banner.shouldOverrideUrlLoading(web, "https://example.com/event"));
        banner.findViewById(R.id.banner_work_on_btn).performClick();
        banner.findViewById(R.id.banner_dont_show_checkbox).performClick();
        assertEquals("[2/0, 2/1, checked true]", events.toString());

        // A configuration change: the dialog takes a new view and the old one's state.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(banner);
        // State must be saved before the content is replaced, because the backup reads the views
        // of the dialog's current content.
        List<NXPUIBackupUtil.ViewData> saved = NXPUIBackupUtil.backupViewDataFromDialog(dialog, banner.getBackupResouceIdList());
        NXPBannerView rebuilt = inflate(R.layout.nxp_banner_view);
        // Removing the WebView first detaches it from the old container. Android refuses to add a
        // view that still has a parent.
        rebuilt.addBannerWebView(banner.removeBannerWebView());
        dialog.setContentView(rebuilt);
        // Restoring after setContentView means the saved ids are found in the rebuilt view.
        NXPUIBackupUtil.restoreViewDataToDialog(dialog, saved);
        assertTrue(((CheckBox) rebuilt.findViewById(R.id.banner_dont_show_checkbox)).isChecked());
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.banner_work_on_btn).getVisibility());
        assertEquals(web.getParent(), rebuilt.findViewById(R.id.banner_web_view_container));
    }

    @Test
    public void closingBannerShowsTheLoadedImageOrTheDefaultAndItsButtons() {
        NXPClosingBannerView closing = inflate(R.layout.nxp_closing_banner_view);
        closing.setCustomButton("Event", record("custom"));
        closing.setExitButton("Quit", record("quit"));
        ImageView image = closing.findViewById(R.id.closing_banner_image);

        // Even a failed load leaves a drawable in the image view.
        closing.onLoadingFailed("https://example.com/end.png", null, null);
        assertNotNull(image.getDrawable());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A successful load replaces that drawable with the loaded bitmap.
        closing.onLoadingComplete("https://example.com/end.png", null, bitmap);
        assertEquals(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        assertEquals("Event", text(closing, R.id.closing_banner_custom_btn));
        closing.findViewById(R.id.closing_banner_custom_btn).performClick();
        closing.findViewById(R.id.closing_banner_exit_btn).performClick();
        assertEquals("[custom, quit]", events.toString());
    }

    @Test
    public void gameInfoShowsRatingIconsInOrderAndTheTexts() {
        NXPGameInfoView info = inflate(R.layout.nxp_game_info_view);
        info.setTitle("Game");
        // Icons are added as children in call order, so the 15 icon is child 0.
        info.addGrbFieldRating(R.drawable.icon_15_72);
        info.addGrbFieldRating(R.drawable.icon_violence_72);
        info.setAgeRating("15");
        info.setCompanyNameText("Company");
        info.setCompanyNoText("2020-01");
        info.setOnCloseButtonClickListener(record("close"));
        info.findViewById(R.id.closeBtn).performClick();

        ViewGroup icons = info.findViewById(R.id.game_info_rating_icons);
        assertEquals(2, icons.getChildCount());
        assertEquals(R.drawable.icon_15_72, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The four texts are joined with "|" so that one assertion compares them all.
        assertEquals("Game|15|Company|2020-01", text(info, R.id.title) + "|" + text(info, R.id.game_info_age_rating) + "|"
                + text(info, R.id.game_info_company_name) + "|" + text(info, R.id.game_info_company_no));
        assertEquals("[close]", events.toString());
    }

    @Test
    public void settlementViewsTakeTheBirthDateThenConsentThenThePurchase() {
        NXPSettlementFundView birth = inflate(R.layout.nxp_settlement_fund_view);
        birth.setOnBirthDayEditTextClickListener(record("pick"));
        // The confirm button starts disabled. The test enables it after setting the birth date, as
        // the dialog would.
        assertFalse(birth.findViewById(R.id.settlement_fund_confirm_btn).isEnabled());
        // Tapping the birthday field only reports "pick". The date itself arrives through
        // setBirthDay.
        birth.findViewById(R.id.settlement_fund_birthday).performClick();
        birth.setBirthDay("1990/3");
        birth.setConfirmButtonEnabled(true);
        assertEquals("1990/3", text(birth, R.id.settlement_fund_birthday));
        assertTrue(birth.findViewById(R.id.settlement_fund_confirm_btn).isEnabled());

        NXPSettlementFundConfirmView consent = inflate(R.layout.nxp_settlement_fund_confirm_view);
        consent.setYesButton("Yes", record("yes"));
        consent.setNoButton("No", record("no"));
        consent.findViewById(R.id.settlement_fund_yes_btn).performClick();

        NXPSettlementFundItemConfirmView item = inflate(R.layout.nxp_settlement_fund_item_confirm_view);
        // The back button is hidden by default and shown only on request.
        assertEquals(View.GONE, item.findViewById(R.id.backBtn).getVisibility());
        item.setBackButtonVisibility(View.VISIBLE);
        item.setItemPriceText("Price: 100");
        // Each term becomes a child in the order it was added, and clicking one reports its own
        // name.
        item.addTerm("Terms A", record("terms A"));
        item.addTerm("Terms B", record("terms B"));
        ViewGroup terms = item.findViewById(R.id.settlement_fund_terms);
        assertEquals("Terms B", ((TextView) terms.getChildAt(1)).getText().toString());
        terms.getChildAt(1).performClick();
        item.setOnConfirmButton("Buy", record("buy"));
        item.findViewById(R.id.settlement_fund_confirm_btn).performClick();
        assertEquals("Price: 100", text(item, R.id.settlement_fund_item_price));
        assertEquals("[pick, yes, terms B, buy]", events.toString());
    }

    @Test
    public void shareListsTheAdaptersButtons() {
        NXPShareView share = inflate(R.layout.nxp_share_view);
        share.setTitle("Game");
        share.setDescriptionText("Share with");
        // The list shows one row for each of the adapter's three entries.
        share.setListAdapter(new ArrayAdapter<>(activity, R.layout.nxp_share_button, Arrays.asList("FACEBOOK", "LINE", "SMS")));
        ListView list = share.findViewById(R.id.share_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Share with", text(share, R.id.share_desc));
    }

    @Test
    public void datePickerStartsOnThisYearAndReportsThePickedYearAndMonthOrCancel() {
        NXPDatePickerView picker = inflate(R.layout.nxp_date_picker_view);
        picker.setOnDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                events.add(year + "/" + month);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        NumberPicker year = picker.findViewById(R.id.date_picker_year);
        NumberPicker month = picker.findViewById(R.id.date_picker_month);
        // The year picker starts on the current year, and the month picker goes up to 12.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getValue());
        assertEquals(12, month.getMaxValue());

        year.setValue(1990);
        month.setValue(3);
        // Confirm reports the picker values as set, so 1990 and 3 become "1990/3". Cancel then
        // reports "cancel".
        picker.findViewById(R.id.date_picker_confirm_btn).performClick();
        picker.findViewById(R.id.date_picker_cancel_btn).performClick();
        assertEquals("[1990/3, cancel]", events.toString());
    }
}
