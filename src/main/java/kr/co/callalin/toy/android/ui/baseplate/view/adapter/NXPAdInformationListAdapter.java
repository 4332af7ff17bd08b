/*
 * Feeds a list of ad-information items into switch rows and reports switch changes back to one
 * registered listener. The row layout is chosen once per process by SDK level, and both the
 * constructor and getView use it. getView writes each item's title, checked state and enabled
 * state onto its row and stamps the row with its position. switchListener later uses that position
 * to look the item up again and hands it, with the switch, to the ItemClickListener. toggleSwitch
 * flips an item's checked flag and refreshes the rows.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;

public class NXPAdInformationListAdapter extends ArrayAdapter<NXPAdInformationItem> {

    /**
     * Set once in the static block below: from SDK 21 up it selects the SwitchCompat layout,
     * otherwise the plain switch layout.
     */
    private static int LISTIVEW_ITEM_REOUSCE_ID;

    // 버전에 따라 다른 스위치 사용
    static {
        if (Build.VERSION.SDK_INT >= 21) {
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switchcompat_item;
        } else {
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switch_item;
        }
    }

    private ItemClickListener itemClickListener;


    public NXPAdInformationListAdapter(Context context, List<NXPAdInformationItem> items) {
        super(context, LISTIVEW_ITEM_REOUSCE_ID, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        NXPAdInformationItem item = getItem(position);
        View view = null;

        // Only freshly inflated rows get switchListener attached; recycled rows already carry it,
        // so each row view gets it once.
        if (convertView == null) {
            NXPSimpleListSwitchItem switchCompat = (NXPSimpleListSwitchItem) LayoutInflater.from(getContext()).inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            view = switchCompat;
            switchCompat.setOnCheckedChangeListener(switchListener);

        } else {
            if (convertView instanceof NXPSimpleListSwitchItem) {
                view = (NXPSimpleListSwitchItem) convertView;

            } else {
                // A recycled view of another type is returned as is, without this position's title
                // or state.
                return convertView;
            }
        }

        ((NXPSimpleListSwitchItem) view).setPosition(position);
        ((NXPSimpleListSwitchItem) view).setText(item.getTitle());
        ((NXPSimpleListSwitchItem) view).setChecked(item.isChecked());
        ((NXPSimpleListSwitchItem) view).setEnabled(item.isEnabled());

        return view;

    }

    public void toggleSwitch(NXPAdInformationItem item) {
        // Only the model is flipped; the row shows the new state once notifyDataSetChanged makes
        // getView run again, so an item that was checked redraws unchecked.
        item.setChecked(!item.isChecked());
        this.notifyDataSetChanged();

    }

    public interface ItemClickListener {
        void onClickItem(CompoundButton v, NXPAdInformationItem item);

    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    private NXPSimpleListSwitchItem.CheckedChangedListener switchListener = new NXPSimpleListSwitchItem.CheckedChangedListener() {

        @Override
        public void onCheckedChanged(final CompoundButton v, boolean isChecked, final int position) {
            ToyLog.d("listview item changed:" + v + " isChecked:" + isChecked + "  position:" + position);

            // A negative position is skipped, so no item is looked up and the listener is not
            // called.
            if (position >= 0) {
                NXPAdInformationItem item = getItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onClickItem(v, item);
                }
            }
        }
    };
}
