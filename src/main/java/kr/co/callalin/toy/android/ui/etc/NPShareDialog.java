/*
 * Shows a list of share buttons, one per ShareType sorted by numeric type, and sends a message
 * built from the title, content and URL to the chosen target. SMS and email open the system
 * compose screens. The other types send a plain-text ACTION_SEND intent limited to one package,
 * with Facebook handed to NPFacebook. When NXActivityUtil reports no handler for that intent, the
 * store page for the package opens instead. Each path then reports an NXToyShareResult with code 0
 * and shareAppNo set to the type, if a listener is set, and dismisses. On a configuration change
 * the view is rebuilt by createView and set as the dialog content.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogBase
{
    public static final String TAG    ="NPShareDialog";
    public static final String KEY_TITLE  ="title";
    public static final String KEY_CONTENT  ="content";
    public static final String KEY_URL    ="url";

    private NXPShareView shareView;
    private NXPShareTypeListAdapter shareListAdapter;

    private String title;
    private String content;
    private String url;
    /**
     * Rebuilt on every createView call, so a configuration change gets a fresh list.
     */
    private List<ShareType> shareTypeButtonList;
    private NPListener resultListener;

    public static NPShareDialog newInstance(Activity activity, String title, String content, String url)
    {
        NPShareDialog f=new NPShareDialog();

        Bundle args=new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_URL, url);

        f.setArguments(args);

        return f;
    }

    @Override
    public View createView()
    {
        final NXPShareView rootView=(NXPShareView) View.inflate(applicationContext, R.layout.nxp_share_view, null);

        title=getArguments().getString(KEY_TITLE);
        content=getArguments().getString(KEY_CONTENT);

        shareTypeButtonList=new ArrayList<ShareType>();
        shareTypeButtonList.add(ShareType.LINE);
        shareTypeButtonList.add(ShareType.BAND);
        shareTypeButtonList.add(ShareType.SMS);
        shareTypeButtonList.add(ShareType.EMAIL);
        shareTypeButtonList.add(ShareType.FACEBOOK);
        shareTypeButtonList.add(ShareType.TWITTER);

        Collections.sort(shareTypeButtonList, new Comparator<ShareType>(){
            public int compare(ShareType p1, ShareType p2) {
            return p1.getType() - p2.getType();
            }
        });

        NXToyLocaleManager localeManager=NXToyLocaleManager.getInstance(applicationContext);


        url=getArguments().getString(KEY_URL);

        // The header shows the service title from preferences; the title argument is used only
        // inside the shared message.
        rootView.setTitle(NXToyCommonPreferenceController.getInstance().getServiceTitle());
        // Unlike the settlement dialogs, no locale code is passed here.
        rootView.setDescriptionText(localeManager.getString(R.string.npshare_text));

        shareListAdapter=new NXPShareTypeListAdapter(getActivity(), R.layout.nxp_share_button, shareTypeButtonList);
        rootView.setListAdapter(shareListAdapter);

        rootView.setOnCloseButtonClickListener(new NXClickListener(){

            @Override
            public void onSwallowClick(View v)
            {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Dialog dialog=getDialog();
        if(dialog != null)
        {
            // createView re-reads the arguments and re-inflates everything; the new view replaces
            // the dialog's content and is kept in shareView.
            shareView =(NXPShareView) createView();
            dialog.setContentView(shareView);
        }
    }

    public void setResultListener(NPListener npListener)
    {
        this.resultListener=npListener;
    }

    /**
     * The message is "[title]", a newline, the content, a newline and the URL. For example, title
     * T, content C and URL U give "[T]\nC\nU".
     */
    private void share(int type, String packageName)
    {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String message="["+title+"]\n"+content+"\n"+url;
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // Restricts the send to that one app, so availability is checked for that package only.
        intent.setPackage(packageName);

        if(NXActivityUtil.isIntentAvailable(getActivity(), intent))
        {
            // The Facebook branch is reached only when the package's intent is available. It hands
            // the share to NPFacebook and never starts the ACTION_SEND intent.
            if(packageName.equals(ShareType.FACEBOOK.getPackageName()))
            {
                NPFacebook npFacebook=new NPFacebook(getActivity());
                Bundle savedInstanceState=getDialog().onSaveInstanceState();
                npFacebook.share(getActivity(), savedInstanceState, title, content, url);
            }
            else
            {
                startActivity(intent);
            }
        }
        else
        {
            // With no handler, the user is sent to the store page for the package, and the share
            // counts as done below.
            Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(i);
        }

        // Reported whether the app, Facebook or the store page opened. Code 0 only means this path
        // ran, not that anything was shared.
        if(resultListener != null){
            NXToyShareResult result=new NXToyShareResult(0, "", "");
            result.result.shareAppNo=type;

            resultListener.onResult(result);
        }
        
        dismiss();
    }

    private void SMS(int type)
    {
        // "smsto:" with no recipient lets the user pick one; the message goes in the "sms_body"
        // extra.
        Intent i=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        String message="["+title+"]\n"+content+"\n"+url;
        i.putExtra("sms_body", message);
        // A missing SMS app is only logged; the result is still reported and the dialog dismissed.
        try
        {
            startActivity(i);
        }
        catch(ActivityNotFoundException e)
        {
            ToyLog.d("no app for " + i);
        }
        
        if(resultListener != null){
            NXToyShareResult result=new NXToyShareResult(0, "", "");
            result.result.shareAppNo=type;

            resultListener.onResult(result);
        }
        
        dismiss();
    }

    private void Email(int type)
    {
        // "mailto:" with no address; the message goes in EXTRA_TEXT, with no subject set.
        Intent i=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String message="["+title+"]\n"+content+"\n"+url;
        i.putExtra(Intent.EXTRA_TEXT, message);
        try
        {
            startActivity(i);
        }
        catch(ActivityNotFoundException e)
        {
            ToyLog.d("no app for " + i);
        }

        if(resultListener != null){
            NXToyShareResult result=new NXToyShareResult(0, "", "");
            result.result.shareAppNo=type;

            resultListener.onResult(result);
        }
        
        dismiss();

    }

    /**
     * Each row's layout root is cast to a Button, so the layout passed in must inflate to a
     * Button.
     */
    private class NXPShareTypeListAdapter extends ArrayAdapter<ShareType>{

        private int layoutResId;

        public NXPShareTypeListAdapter(Context context, int layoutResId, List<ShareType> shareTypeButtonList) {
            super(context, layoutResId, shareTypeButtonList);
            this.layoutResId=layoutResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        final ShareType shareType=getItem(position);

        // Inflates only when there is no recycled row; a recycled Button gets its background, tag,
        // listener and text overwritten below.
        if(convertView == null){

            LayoutInflater layoutInflater=LayoutInflater.from(getContext());
            convertView=layoutInflater.inflate(layoutResId, parent, false);
        }

        Button button=(Button) convertView;

        if(button != null && shareType != null){
            button.setBackgroundResource(shareType.getResId());
            // Stores the numeric type as the tag; the click listener reads it back through
            // toString and parseInt.
            button.setTag(shareType.getType());
            button.setOnClickListener(shareSnsClickListener);
            // Uses the enum constant's name, for example "LINE", as the button text.
            button.setText(shareType.toString());
        }

        return convertView;
        }

    }

    /**
     * Shared by every button; it picks the SMS, email or package-send path from the clicked
     * button's type tag.
     */
    private NXClickListener shareSnsClickListener=new NXClickListener(){

        @Override
        protected void onSwallowClick(View v)
        {
            int type=Integer.parseInt(v.getTag().toString());

            if(type == ShareType.SMS.getType())
            {
                SMS(type);
            }
            else if(type == ShareType.EMAIL.getType())
            {
                Email(type);
            }
            else
            {
                // Stays empty only if the type matches none of the four package types.
                String packageName="";
                if(type == ShareType.BAND.getType())
                {
                    packageName=ShareType.BAND.getPackageName();
                }
                else if(type == ShareType.LINE.getType())
                {
                    packageName=ShareType.LINE.getPackageName();
                }
                else if(type == ShareType.TWITTER.getType())
                {
                    packageName=ShareType.TWITTER.getPackageName();
                }
                else if(type == ShareType.FACEBOOK.getType())
                {
                    packageName=ShareType.FACEBOOK.getPackageName();
                }

                share(type, packageName);
            }
        }
    };

    /**
     * type sets the sort order and is the button tag the click dispatch compares, so each type
     * value must be unique. packageName is the app target and store lookup for the send types; the
     * SMS and EMAIL values are not read by the code shown. resId is the button background.
     */
    public enum ShareType{

        BAND(3, "com.nhn.android.band", R.drawable.btn_share_band_selector),
        LINE(2, "jp.naver.line.android", R.drawable.btn_share_line_selector),
        TWITTER(1, "com.twitter.android", R.drawable.btn_share_tw_selector),
        FACEBOOK(0, "com.facebook.katana", R.drawable.btn_share_fb_selector),
        SMS(4, "sms", R.drawable.btn_share_sms_selector),
        EMAIL(5, "email", R.drawable.btn_share_email_selector);

        int type;
        String packageName;
        int resId;

        private ShareType(int type, String packageName, int resId)
        {
            this.type=type;
            this.packageName=packageName;
            this.resId=resId;
        }

        public int getType()
        {
            return type;
        }

        public String getPackageName()
        {
            return packageName;
        }

        public int getResId()
        {
            return resId;
        }

    }
}
