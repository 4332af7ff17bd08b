/*
 * Shows terms as arrow rows, each labelled with its term's title, and passes the term behind a
 * tapped row to one TermsItemClickListener. getView records the position on each row, and the
 * shared click listener reads that position back to fetch the term with getItem, so the two must
 * agree on which row maps to which item. Clicks arrive through NXClickListener's onSwallowClick.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;

public class NXPBasePlateTermsListAdapter extends ArrayAdapter<NXToyTerm> {

    private static final int LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_arrow_item;
    private TermsItemClickListener termsItemClickListener;

    public NXPBasePlateTermsListAdapter(Context context,  List<NXToyTerm> arrays){
        super(context, LISTIVEW_ITEM_REOUSCE_ID, arrays);
    }

    public void setOnTermsItemClickListener(TermsItemClickListener termsItemClickListener) {
        this.termsItemClickListener = termsItemClickListener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        NXToyTerm item = getItem(position);
        NXPSimpleListArrowItem arrowItem = null;

        // The click listener is attached only when a row is inflated; recycled rows keep it, so
        // each row view has it once.
        if (convertView == null)  {
            arrowItem = (NXPSimpleListArrowItem) LayoutInflater.from(getContext()).inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            arrowItem.setOnClickListener(listViewClickLisenter);
            convertView = arrowItem;

        }else {

            if(convertView instanceof NXPSimpleListArrowItem){
                arrowItem = (NXPSimpleListArrowItem)convertView;
            }else {
                // A view of another type is returned untouched, with no title or position set.
                return convertView;
            }

        }

        // With a null item the row keeps the text and position it showed before.
        if(item != null) {
            arrowItem.setText(item.title);
            arrowItem.setPosition(position);
        }

        return convertView;
    }

    public interface TermsItemClickListener{
        void onClickTerms(NXToyTerm term);
    }

    private NXClickListener listViewClickLisenter = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            ToyLog.d("listview item clicked:" + view );

            // Without a registered listener the click is only logged.
            if( termsItemClickListener != null){
                NXPSimpleListArrowItem clickedView = (NXPSimpleListArrowItem)view;
                NXToyTerm item = getItem( clickedView.getPosition() );

                ToyLog.d("clicked terms item position:" + clickedView.getPosition() + "  text:"+clickedView.getText());

                if(item != null){
                    termsItemClickListener.onClickTerms(item);
                }
            }
        }
    };
}
