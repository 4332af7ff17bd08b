/*
 * Builds a dialog that shows one game's details from a JSON string. newInstance stores a theme and
 * the raw JSON in the fragment arguments. createView parses that JSON with Gson into a ResultSet
 * and fills an inflated NXPGameInfoView with a title, an age-rating label and icons, one icon per
 * known content descriptor, and the company name and number. The close button and onCloseBtnClick
 * both just dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

public class NPGameInfoDialog extends NPDialogBase {

    public static final String TAG = "NPGameInfoDialog";
    /**
     * Bundle key under which newInstance stores the JSON and createView reads it back.
     */
    public static final String KEY_GAME_INFO = "gameInfo";


    /**
     * Set in createView and never null once the fallback has run.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;


    /**
     * The JSON is stored unparsed, so Gson runs only when the view is built; the theme read from
     * the activity goes under "android:theme".
     */
    public static NPGameInfoDialog newInstance(Activity activity, String gameInfo) {
        NPGameInfoDialog quitingDialog = new NPGameInfoDialog();

        int theme = NPDialogBase.getToyDefaultTheme(activity);
        Bundle argument = new Bundle();
        argument.putInt("android:theme", theme);
        argument.putString(KEY_GAME_INFO, gameInfo);
        quitingDialog.setArguments(argument);

        return quitingDialog;
    }
    @Override
    public View createView() {
        NXPGameInfoView view = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);

        // Relies on the arguments that newInstance set.
        String gameInfoStr = getArguments().getString(KEY_GAME_INFO);
        if(NXStringUtil.isNotNull(gameInfoStr)) {
            gameInfo = new Gson().fromJson(gameInfoStr, NXToyGameInfoResult.ResultSet.class);
        }
        // Falls back to an empty ResultSet when the string is null or empty, or when Gson returns
        // null, so later field reads do not throw.
        if(gameInfo == null) gameInfo = new NXToyGameInfoResult.ResultSet();

        if(gameInfo != null && NXStringUtil.isNotNull(gameInfo.title)) {
            view.setTitle(gameInfo.title);
        }
        else {
            // Used when the title is null or empty.
            view.setTitle("Setting");
        }

        String ratingText;
        int ratingIconId;
        // Each code is compared by calling equals on the literal, so a null grbRating falls
        // through to the else branch without throwing and gets the same label and icon as "0".
        if("0".equals(gameInfo.grbRating)) {
            ratingText = "전체이용가";
            ratingIconId = R.drawable.icon_all_72;
        }
        else if("12".equals(gameInfo.grbRating)) {
            ratingText = "12세이용가";
            ratingIconId = R.drawable.icon_12_72;
        }
        else if("15".equals(gameInfo.grbRating)) {
            ratingText = "15세이용가";
            ratingIconId = R.drawable.icon_15_72;
        }
        else if("18".equals(gameInfo.grbRating)) {
            ratingText = "청소년이용불가";
            ratingIconId = R.drawable.icon_18_72;
        }
        else if("99".equals(gameInfo.grbRating)) {
            ratingText = "평가판";
            ratingIconId = R.drawable.icon_test_72;
        }
        else {
            //Unknown
            ratingText = "전체이용가";
            ratingIconId = R.drawable.icon_all_72;
        }
        // The rating icon is added before any content-descriptor icon.
        view.addGrbFieldRating(ratingIconId);

        // Only entries equal to one of the seven listed strings add an icon; other entries are
        // skipped, and a repeated entry adds its icon again. For example, two known entries plus
        // one unknown entry add two icons.
        if(gameInfo.grbField != null) for(final String field : gameInfo.grbField) {
            if("선정성".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_sexuality_72);
            }
            else if("폭력성".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_violence_72);
            }
            else if("약물".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_drug_72);
            }
            else if("공포".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_horror_72);
            }
            else if("범죄".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_crime_72);
            }
            else if("언어의 부적절성".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_language_72);
            }
            else if("사행성".equals(field)) {
                view.addGrbFieldRating(R.drawable.icon_gambling_72);
            }
        }

        view.setAgeRating(ratingText);

        // Unlike the header title, this gets the raw title even when it is null.
        view.setServiceTitleText(gameInfo.title);
        view.setCompanyNameText(gameInfo.company);
        view.setCompanyNoText(gameInfo.companyNo);


        view.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Dismisses the dialog, the same as the close-button listener.
     */
    public void onCloseBtnClick(View view) {
        this.dismiss();
    }
}
