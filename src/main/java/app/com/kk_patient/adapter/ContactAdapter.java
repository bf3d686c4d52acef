/*
 * Shows a sorted contact list as plain TextViews built in code, with each item's ContactInfo type
 * used as the view type. Header rows get indigo text on light gray with a wider left padding, and
 * contact rows get black text on white. Tapping a contact row passes its name and number to
 * ContactsActivity.returnResult, so this adapter only works when its Context is a
 * ContactsActivity.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.activity.ContactsActivity;
import app.com.kk_patient.bean.ContactInfo;

import java.util.List;

/**
 * 通讯录列表：type 1 为字母标题行，type 0 为联系人行（点击把姓名和号码交回 ContactsActivity）。
 * 每行的 tag 是 Boolean（标题行为 true），StickyHeaderDecoration 据此找标题。
 */
public class ContactAdapter extends BaseRecyclerAdapter<ContactInfo> {

    public ContactAdapter(Context context, List<ContactInfo> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Headers get 18 dp of padding on the left and 6 dp on the other sides; contact rows get
        // 12 dp on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewType == 1 ? 6 : 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding * (viewType == 1 ? 3 : 1), padding, padding, padding);
        view.setTextColor(viewType == 1 ? context.getResources().getColor(R.color.indigo) : Color.BLACK);
        view.setBackgroundColor(viewType == 1 ? context.getResources().getColor(R.color.gray_lighter) : Color.WHITE);
        // The tag is a Boolean fixed when the view is created, so binding decides between header
        // and contact from the view rather than from the item.
        view.setTag(viewType == 1);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final ContactInfo contact = items.get(position);
        TextView view = (TextView) holder.itemView;
        if ((Boolean) view.getTag()) {
            // 悬停标题也会绑定到联系人行的位置，这时显示该联系人的首字母
            view.setText(contact.getType() == 1 ? contact.getName() : contact.getFirstLetter());
        } else {
            view.setText(contact.getName() + "\n" + contact.getNumber());
            // This replaces the click listener the base class just put on the same view, so
            // contact rows report taps only through returnResult.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContactsActivity) context).returnResult(contact.getName(), contact.getNumber());
                }
            });
        }
    }
}
