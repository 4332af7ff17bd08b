/*
 * Coordinates terms-of-service consent for the account module. Each list, agree or show request is
 * forwarded to a terms implementation chosen from the stored terms API version. Results are then
 * recorded in common preferences or the current session. Login term lists pass through helpers
 * that copy titles by termID, pick out terms still needing consent, check whether required and
 * optional terms are answered, and mark agreed terms. Other methods build UI: web detail pages on
 * the configured Page server, consent dialogs, and dated toasts. The stored terms-of-agree flag
 * and saved terms JSON, written by showTermsOfAgree, let the two-argument getTermsList answer
 * without a network call.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAdInformationConsignmentDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsManager {
    /**
     * Agreement states kept in NXToyTerm.isAgree; TERMS_NONE means the user has not answered yet,
     * which the additional-terms and check helpers treat as pending.
     */
    public final static int TERMS_AGREE = 0x1;
    public final static int TERMS_DISAGREE = 0x2;
    public final static int TERMS_NONE = 0x0;
    /**
     * Values of NXToyTerm.optional: a required term counts as done only when agreed, an optional
     * one only needs an answer other than TERMS_NONE.
     */
    public final static int TERMS_TYPE_OPTIONAL = 1;
    public final static int TERMS_TYPE_REQUIRED = 0;

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile NXPTermsManager instance = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    public static NXPTermsManager getInstance () {
        if (instance == null) {
            synchronized (NXPTermsManager.class) {
                if (instance == null) {
                    instance = new NXPTermsManager();
                }
            }
        }
        return instance;
    }

    private NXPTermsManager() { }


    private int getTermsVersion () {
        return NXToyCommonPreferenceController.getInstance().getTermsApiVer();
    }

    /**
     * A new implementation is built on every call instead of being cached, so a change to the
     * stored API version applies to the next request; version 1 selects V1 and every other value
     * selects V2.
     */
    private NXPTerms createNXPTerms () {
        return getTermsVersion() == 1 ? new NXPTermsV1() : new NXPTermsV2(); // 상수 처리 필요
    }

    public void getTermsList (final NPListener nxListener) {
        createNXPTerms().getTermsList(nxListener);
    }

    public void agree (Activity activity, List<NXToyTerm> nxTermList, NPListener nxListener) {
        createNXPTerms().agree(activity, nxTermList, nxListener);
    }

    public void agreeTermsWithoutUpdateToyToken (List<NXToyTerm> nxTermList, NPListener nxListener) {
        createNXPTerms().agreeTermsWithoutUpdateToyToken(nxTermList, nxListener);
    }

    /**
     * Wraps the caller's listener so the pre-agreement outcome is written to preferences before
     * the caller sees it. On success the agreed flag and saved terms JSON feed the cached branch
     * of getTermsList(loginTermsList, listener). On failure the flag is cleared and any error
     * becomes SAVE_TERMS_OF_AGREE_FAIL with empty texts.
     */
    public void showTermsOfAgree (final Activity activity, final NPListener nxListener) {
        NPListener customListener = new NPListener() {
            @Override
            public void onResult(NXToyResult nxResult) {
                // The tag is overwritten on both success and failure, so the caller always
                // receives a save-terms result whatever tag the implementation set.
                nxResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
                if(nxResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The cast relies on a successful pre-agreement result being an
                    // NXToyTermResult.
                    NXToyTermResult termResult = (NXToyTermResult)nxResult;
                    ToyLog.d("Show terms of agree. terms Result : " + new Gson().toJson(termResult.result.terms));
                    commonPreferenceController.setIsTermsOfAgree(true);
                    // The whole result set is stored, not just its terms, because the cached
                    // branch of getTermsList parses it back as NXToyTermResult.ResultSet.
                    commonPreferenceController.setSaveTerms(new Gson().toJson(termResult.result));
                }else {
                    commonPreferenceController.setIsTermsOfAgree(false);
                    nxResult.errorCode = NXToyErrorCode.SAVE_TERMS_OF_AGREE_FAIL.getCode();
                    nxResult.errorText = "";
                    nxResult.errorDetail = "";
                }
                if(nxListener != null) {
                    nxListener.onResult(nxResult);
                }
            }
        };

        createNXPTerms().showPreAgreement(activity, customListener);
    }

    /**
     * isCanceledConfirm goes straight to the implementation's show; both calls in
     * checkAdditionalTermsFromEnterToy pass true.
     */
    public void goTermsAgree(final Activity activity, List<NXToyTerm> nxToyTermList, boolean isCanceledConfirm, NPListener nxListener) {
        createNXPTerms().show(activity, nxToyTermList, isCanceledConfirm, nxListener);
    }

    /**
     * 약관 상세 팝업
     **/

    public void showTermsDetail(Activity activity, int docType) {
        // The document type becomes a path segment, e.g. docType 3 opens the Page server URL plus
        // /term/3 full screen; the titled overload below uses /term/text/ and sets a title
        // instead.
        String url = getPageServerURL() + "/term/" + docType;
        NXPWebInfo nxPWebInfo = new NXPWebInfo();
        nxPWebInfo.setUrl(url);
        nxPWebInfo.setFullScreen(true);
        NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, nxPWebInfo, null);
    }

    /**
     * 상단 타이틀 전달 가능한 약관 상세 팝업
     **/

    public void showTermsDetail(Activity activity, String title, int docType) {
        String url = getPageServerURL() + "/term/text/" + docType;
        NXPWebInfo nxPWebInfo = new NXPWebInfo();
        nxPWebInfo.setUrl(url);
        nxPWebInfo.setTitle(title);
        NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, nxPWebInfo, null);
    }

    /**
     * Read from the config manager on every call, so both detail pages follow whichever Page
     * server is currently configured.
     */
    private String getPageServerURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
    }

    /**
     * 약관 목록을 조회하여 로그인 시 받은 약관 정보와 제목을 매칭한 뒤 callback 전달
     * 저장된 약관 정보가 있는 경우 별도의 api 호출은 하지 않고 해당 시점에서 callback 전달
     *
     * @param loginTermsList 로그인 후 받은 약관 정보
     * @param t_NP_Listener 결과 callback
     */
    public void getTermsList (final List<NXToyTerm> loginTermsList, final NPListener t_NP_Listener) {
        // When showTermsOfAgree has stored an agreement, the saved JSON answers the request with
        // no network call, and the listener then runs synchronously inside this method.
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        if (preferenceController.getIsTermsOfAgree()) {
            NXToyTermResult.ResultSet termsResultSet = NXJsonUtil.fromObject(preferenceController.getSaveTerms(), NXToyTermResult.ResultSet.class);
            if (t_NP_Listener != null) {
                // Error code 0 with empty texts marks the cached answer as a success.
                NXToyTermsListResult nxToyTermsListResult = new NXToyTermsListResult(0, "", "");
                nxToyTermsListResult.requestTag = NXToyRequestTag.GetTermsList.getValue();
                // The stored list is the title source and the login list receives titles, as in
                // the network branch below.
                nxToyTermsListResult.result.terms = compareCurrentTermsListToLoginTermsList(termsResultSet.terms, loginTermsList);
                t_NP_Listener.onResult(nxToyTermsListResult);
            }
        } else {
            final NPListener nxpListener = t_NP_Listener;
            // Goes through the single-argument overload, so the request uses the versioned
            // implementation.
            getTermsList(new NPListener() {

                @Override
                public void onResult(NXToyResult nxToyResult) {
                    if (nxpListener == null) {
                        ToyLog.d("NPListener is null");
                        return;
                    }

                    // Errors are passed on unchanged and no title merge happens.
                    if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        ToyLog.d("Get terms list errorCode : " + nxToyResult.errorCode + " / errorText : " + nxToyResult.errorText);
                        nxpListener.onResult(nxToyResult);
                    } else {
                        // The server result object is reused: its terms are replaced by the login
                        // list carrying titles taken from the server list.
                        final NXToyTermsListResult listResult = (NXToyTermsListResult) nxToyResult;
                        listResult.result.terms = compareCurrentTermsListToLoginTermsList(listResult.result.terms, loginTermsList);
                        nxpListener.onResult(listResult);
                    }
                }
            });
        }
    }

    /**
     * 두 번째 목록의 약관 중 첫 번째 목록에 같은 termID의 약관이 있으면
     * 그 약관의 제목을 두 번째 목록의 약관에 넣어준다
     *
     * @param currentTermsList 제목을 가져올 약관 정보
     * @param loginTermsList 제목을 셋팅할 약관 정보
     * @return title이 셋팅된 terms list
     */
    private List<NXToyTerm> compareCurrentTermsListToLoginTermsList(List<NXToyTerm> currentTermsList, List<NXToyTerm> loginTermsList) {
        // Null lists become empty so both loops run safely; a null login list therefore produces a
        // new empty list.
        if (currentTermsList == null) {
            currentTermsList = new ArrayList<NXToyTerm>();
        }

        if (loginTermsList == null) {
            loginTermsList = new ArrayList<NXToyTerm>();
        }

        // Terms are indexed by termID; if the source repeats an ID, the last one wins.
        HashMap<Integer, NXToyTerm> currentTermsIDMap = new HashMap<>();
        for (NXToyTerm currentTerm : currentTermsList) {
            currentTermsIDMap.put(currentTerm.termID, currentTerm);
        }

        // Login terms are changed in place and the same list is returned, e.g. source
        // {5:"Privacy"} with login [{5,no title},{7,no title}] gives [{5,"Privacy"},{7,no title}].
        for (NXToyTerm loginTerm : loginTermsList) {
            NXToyTerm currentTerm = currentTermsIDMap.get(loginTerm.termID);
            if (currentTerm != null) {
                loginTerm.title = currentTerm.title;
            }
        }

        return loginTermsList;
    }

    /**
     * 로그인 결과에 따른 추가약관동의 분기처리
     */
    public void checkAdditionalTermsFromEnterToy(final Activity activity, List<NXToyTerm> loginTermsList, int isOptional, final NPListener listener) {
        final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Branches on the same stored API version that createNXPTerms uses to pick an
        // implementation.
        if (commonPreferenceController.getTermsApiVer() == 1) {
            /**
             * Terms Ver.1
             */
            List<NXToyTerm> additionalTermsList = getAdditionalTermsList(loginTermsList);
            // Version 1 opens the agreement UI when any term is unanswered, or when isOptional is
            // 0 even if nothing is pending; otherwise it reports straight away.
            if (additionalTermsList.size() > 0 || isOptional == 0) {
                // The pending list is stored as JSON before the agreement UI opens.
                commonPreferenceController.setAdditionalTermsAgree(NXJsonUtil.toJsonString(additionalTermsList));
                goTermsAgree(activity, additionalTermsList, true, listener);
            } else {
                // A plain result tagged EnterToy, built with the default constructor, is all the
                // caller gets when nothing is pending.
                NXToyResult nxToyResult = new NXToyResult();
                nxToyResult.requestTag = NXToyRequestTag.EnterToy.getValue();
                listener.onResult(nxToyResult);
            }
        } else {
            /**
             * Terms Ver.2
             *
             * 모든 약관을 확인한 경우 현재 세션의 로그인 약관정보를 갱신하고, 그렇지 않으면 약관동의 UI를 표출한다.
             */
            if (didCheckAllTerms(loginTermsList)) {
                // Every term is already answered, so the login list becomes the session's login
                // terms and the session is saved before policies are enabled.
                NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                sessionManager.getSession().setLoginTermsList(loginTermsList);
                sessionManager.saveSession();
                final NXToyResult nxToyResult = new NXToyResult();
                nxToyResult.requestTag = NXToyRequestTag.EnterToy.getValue();
                // The EnterToy result is built before the policy call and delivered whatever that
                // call reports; the policy result itself is ignored, and an empty list is passed
                // as the second terms argument.
                NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, loginTermsList, new ArrayList<NXToyTerm>(), new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        listener.onResult(nxToyResult);
                    }
                });
            } else {
                // Here the full login list is shown, not only the unanswered terms.
                goTermsAgree(activity, loginTermsList, true, listener);
            }
        }
    }

    /**
     * 동의 상태가 없는(TERMS_NONE) 약관 목록을 반환
     */
    public List<NXToyTerm> getAdditionalTermsList(List<NXToyTerm> termsList) {
        // Null or empty input yields a new empty list; matching terms keep their input order.
        List<NXToyTerm> additionalTermsList = new ArrayList<>();
        if (termsList != null && termsList.size() != 0) {
            for (NXToyTerm t : termsList) {
                if (t.isAgree == TERMS_NONE) {
                    additionalTermsList.add(t);
                }
            }
        }
        return additionalTermsList;
    }

    /**
     * Picks login terms that are missing from currentTerms or marked TERMS_DISAGREE there, e.g.
     * login IDs [1,2,3] with current {1:AGREE, 2:DISAGREE} gives [2,3]. A null currentTerms gives
     * an empty map, so every login term is picked; loginTermsList itself must not be null.
     */
    public List<NXToyTerm> getAdditionalTermsList(List<NXToyTerm> loginTermsList, List<NXToyTerm> currentTerms) {
        List<NXToyTerm> additionalTermsList = new ArrayList<>();
        HashMap<Integer, NXToyTerm> termsMap = termsListToTermsMap(currentTerms);
        for (NXToyTerm loginToyTerm : loginTermsList) {
            NXToyTerm currentToyTerm = termsMap.get(loginToyTerm.termID);
            boolean isAdditionalTermsTarget = (currentToyTerm == null || (currentToyTerm.isAgree == TERMS_DISAGREE));
            if (isAdditionalTermsTarget) {
                additionalTermsList.add(loginToyTerm);
            }
        }
        return additionalTermsList;
    }

    public List<NXToyTerm> getLoginTermsList() {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToySession session = sessionManager.getSession();
        // With no session an empty list is returned instead of null.
        return (session != null) ? session.getLoginTermsList() : new ArrayList<NXToyTerm>();
    }

    public void showTermsAgreementFromPolicyDialog(final Activity activity, List<NXToyTerm> t_OriginalTermsList, final List<NXToyTerm> t_NPTermsList, final NPListener t_NP_Listener) {
        // The dialog is built on the UI thread, so this method returns before it appears and the
        // listener is handed directly to the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPAdInformationConsignmentDialog adInformationConsignmentDialog = NXPAdInformationConsignmentDialog.newInstance(activity);
                adInformationConsignmentDialog.setTermsList(t_NPTermsList, t_OriginalTermsList);
                adInformationConsignmentDialog.setResultListener(t_NP_Listener);
                adInformationConsignmentDialog.showDialog(activity, "NXPAdInformationConsignmentDialog");
            }
        });
    }

    /**
     * Shows a consent alert and reports the choice: agree gives SUCCESS with "agree", while
     * disagree or a back-key cancel gives USER_CANCEL with "disagree". Tapping the underlined text
     * opens the term's detail page and leaves the alert open. t_NP_Listener must not be null.
     */
    public void showPersonalInformationConsignment(final Activity activity, final String title, final int personalInfoConsignmentId, final NPListener t_NP_Listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View personalInfoAlertView = inflater.inflate(R.layout.nxp_personal_info_consignment_alert_view, null);
                TextView privacyInfoTitle = personalInfoAlertView.findViewById(R.id.personal_info_consignment_title);
                Button agree = personalInfoAlertView.findViewById(R.id.personal_info_consignment_agree);
                Button disAgree = personalInfoAlertView.findViewById(R.id.personal_info_consignment_disagree);
                TextView detailPrivacyInfo = personalInfoAlertView.findViewById(R.id.personal_info_consignment_contents);

                privacyInfoTitle.setText(title);
                SpannableString underLineText = new SpannableString(activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn));
                // The underline covers the whole string, from index 0 to its length.
                underLineText.setSpan(new UnderlineSpan(), 0, underLineText.length(), 0);
                detailPrivacyInfo.setText(underLineText);

                builder.setView(personalInfoAlertView).create();
                // show() returns the dialog actually displayed, which the button handlers below
                // dismiss.
                final AlertDialog showAlert = builder.show();
                // Outside touches no longer cancel the alert, but the back key still can, which
                // reaches the cancel listener below.
                showAlert.setCanceledOnTouchOutside(false);

                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing does not fire the cancel listener, so a button tap reports
                        // only once.
                        t_NP_Listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "agree", ""));
                        showAlert.dismiss();
                    }
                });

                disAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        t_NP_Listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "disagree", ""));
                        showAlert.dismiss();
                    }
                });

                showAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        t_NP_Listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "disagree", ""));
                    }
                });

                detailPrivacyInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NXPTermsManager.getInstance().showTermsDetail(activity, personalInfoConsignmentId);
                    }
                });
            }
        });
    }

    /**
     * Null or empty input counts as all checked. A required term must be agreed and an optional
     * one must be answered, e.g. [{required,AGREE},{optional,DISAGREE}] gives true while
     * [{optional,NONE}] gives false; terms with any other optional value are not checked.
     */
    public boolean didCheckAllTerms(List<NXToyTerm> termsList) {

        if (termsList == null || termsList.isEmpty()) {
            return true;
        }

        for (NXToyTerm toyTerm : termsList) {
            if (toyTerm.optional == TERMS_TYPE_REQUIRED && toyTerm.isAgree != TERMS_AGREE) {
                return false;
            } else if (toyTerm.optional == TERMS_TYPE_OPTIONAL && toyTerm.isAgree == TERMS_NONE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets TERMS_AGREE on every login term whose ID appears in agreeTermsList. Others keep their
     * state, so nothing is ever marked disagreed here. The same list is changed and returned, and
     * it must not be null.
     */
    public List<NXToyTerm> changeTermsAgreementStatus (List<NXToyTerm> loginTermsList, List<NXToyTerm> agreeTermsList) {

        HashMap<Integer,NXToyTerm>  agreeTermsMap= termsListToTermsMap(agreeTermsList);

        for (NXToyTerm loginTerm : loginTermsList) {
            if (agreeTermsMap.containsKey(loginTerm.termID)) {
                loginTerm.isAgree = TERMS_AGREE;
            }
        }
        return loginTermsList;
    }

    /**
     * Null-safe; an empty or null list gives an empty map, and duplicate IDs keep the last term.
     */
    public HashMap<Integer,NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList) {
        HashMap<Integer,NXToyTerm> termsMap = new HashMap<>();
        if (termsList != null && !termsList.isEmpty()) {
            for (NXToyTerm term : termsList) {
                termsMap.put(term.termID,term);
            }
        }
        return termsMap;
    }

    /**
     * Same as didCheckAllTerms but ignores optional terms, so an unanswered optional term does not
     * fail the check.
     */
    public boolean isAgreeAllRequiredTerms(List<NXToyTerm> checkAgreeTermsList) {

        if (checkAgreeTermsList == null || checkAgreeTermsList.isEmpty()) {
            return true;
        }

        for (NXToyTerm toyTerm : checkAgreeTermsList) {
            if (toyTerm.optional == TERMS_TYPE_REQUIRED && toyTerm.isAgree != TERMS_AGREE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows at most one ad toast and one night toast, each taken from the first agreed term
     * carrying the matching type tag.
     */
    public void showToastWithTerms(Activity activity, List<NXToyTerm> agreeTermsList) {
        String nightToast = null;
        String adToast = null;

        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            return ;
        }

        NXToyLocaleManager t_NXToyLocaleManager = NXToyLocaleManager.getInstance(activity);

        for (NXToyTerm agreeTerm : agreeTermsList) {
            if (agreeTerm.type == null || agreeTerm.type.isEmpty()) {
                continue;
            }

            for (String termType : agreeTerm.type) {
                if (termType.equals("adToast")) {
                    // Once a message is found, later terms with the same tag are skipped; a tagged
                    // term that is not agreed leaves it null so a later agreed term can still
                    // supply it.
                    if (adToast == null) {
                        if (agreeTerm.isAgree == TERMS_AGREE) {
                            adToast = t_NXToyLocaleManager.getStringEx(R.string.npres_ad_information_toast_on,"");
                        }
                    }
                } else if (termType.equals("nightToast")) {
                    if (nightToast == null) {
                        if (agreeTerm.isAgree == TERMS_AGREE) {
                            nightToast = t_NXToyLocaleManager.getStringEx(R.string.npres_night_push_receive_on,"");
                        }
                    }
                }
            }

            // Stops scanning as soon as both messages are found.
            if (adToast != null && nightToast != null) {
                break;
            }
        }

        // Today's date in yyyy-MM-dd form replaces the {%DATE} placeholder in each message before
        // it is shown.
        String currentDate = NXDateUtil.getCurrentTimeFormat("yyyy-MM-dd");

        if (NXStringUtil.isNotNull(adToast)) {
            NXToastUtil.show(activity,adToast.replace("{%DATE}",currentDate), Toast.LENGTH_SHORT);
        }

        if (NXStringUtil.isNotNull(nightToast)) {
            NXToastUtil.show(activity,nightToast.replace("{%DATE}",currentDate), Toast.LENGTH_SHORT);
        }
    }

}
