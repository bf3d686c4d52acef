/*
 * Shows a grid of image thumbnails, each with a checkbox, and caps how many can be selected at 9.
 * Selection state lives on each ImageSelectBean. getSelectedItems scans the beans on every call to
 * count and collect the checked ones. After each checkbox change, the listener set through
 * setOnSelectionChangedListener receives the new selected count.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.ImageSelectBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageSelectAdapter2 extends BaseListAdapter<ImageSelectBean> {

    private HashMap<Integer, Boolean> selectionMap = new HashMap<>();
    private LayoutInflater inflater;
    private OnSelectionChangedListener listener;

    public ImageSelectAdapter2(Context context, List<ImageSelectBean> results) {
        super(context, results);
        for (int i = 0; i < results.size(); i++) {
            selectionMap.put(i, results.get(i).isSelected());
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageSelectBean bean = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_select, null);
            ImageHolder holder = new ImageHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.image_preview);
            holder.selector = (CheckBox) convertView.findViewById(R.id.image_selector);
            convertView.setTag(holder);
        }
        ImageHolder holder = (ImageHolder) convertView.getTag();
        // The old listener is removed before setChecked so that restoring the bean's state on a
        // recycled row does not run a callback tied to a previous position.
        holder.selector.setOnCheckedChangeListener(null);
        holder.selector.setVisibility(View.VISIBLE);
        holder.selector.setChecked(bean.isSelected());
        holder.preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(bean.getUrl()).into(holder.preview);
        holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The count is taken before this change is applied. With 9 already selected, a
                // check is refused and an uncheck is still allowed, bringing the count to 8.
                if (getSelectedItems().size() >= 9) {
                    if (isChecked) {
                        // Rebinding redraws the checkbox from the bean, which is still unselected,
                        // so the tick the user just made disappears; the toast says at most 9
                        // images can be chosen.
                        notifyDataSetChanged();
                        Toast.makeText(context, "最多选取9张...", Toast.LENGTH_LONG).show();
                    } else {
                        getItem(position).setSelected(isChecked);
                    }
                } else {
                    getItem(position).setSelected(isChecked);
                }
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedItems().size());
                }
            }
        });
        return convertView;
    }

    class ImageHolder {
        ImageView preview;
        CheckBox selector;
    }

    /**
     * Builds a new list on each call by scanning every item, so it costs one pass over the data.
     */
    public List<ImageSelectBean> getSelectedItems() {
        List<ImageSelectBean> selectedItems = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedNum);
    }
}
