/*
 * A bottom sheet listing brands with their logos and names, from which the user picks one by
 * index. Builder collects the list and the starting index, and build rejects a null list.
 * createContentView then fills the header with the current brand and binds a list adapter that
 * highlights the selected row. A tap records the new index, reports it through
 * OnBrandSelectedListener when it changed, and closes the sheet.
 */
package app.inventory.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.Brand;
import com.dratavia.poststation.widget.CircleImageView;

import app.ui.dialog.BottomSheetFragment;
import app.util2.ImageLoader;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;

import java.util.List;

/**
 * 选择快递品牌
 */
public class SelectBrandDialog extends BottomSheetFragment {

    private View cancelButton;
    private TextView titleView;
    private TextView companyView;
    private ListView brandListView;
    private SingleLayoutAdapter<Brand> brandAdapter;
    /**
     * -1 means no selection, but dialogs made by Builder start from the Builder's index, which
     * defaults to 0.
     */
    private int selectedIndex = -1;

    private List<Brand> brands;
    private OnBrandSelectedListener listener;

    private ViewClickListener cancelClickListener = new ViewClickListener() {
        @Override
        public void handleClick(View v) {
            if (v.getId() == R.id.iv_cancel) {
                dismiss();
            }
        }
    };

    @Override
    public View createContentView(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.inventory_select_brand_dialog, null);
        bindViews(contentView);
        bindListeners();
        return contentView;
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(cancelClickListener);
        brandListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener fires only for a row other than the current selection, and never
                // while the list is empty. dismiss() runs after every tap either way.
                if (brands != null && brands.size() > 0) {
                    if (position != selectedIndex) {
                        selectedIndex = position;
                        if (listener != null) {
                            listener.onSelected(selectedIndex);
                        }
                    }
                }
                dismiss();
            }
        });
    }

    private void bindViews(View rootView) {
        cancelButton = rootView.findViewById(R.id.iv_cancel);
        TextView sureView = rootView.findViewById(R.id.tv_sure);
        // Hiding tv_sure leaves list taps as the only way to pick, and each tap closes the sheet.
        sureView.setVisibility(View.GONE);

        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("选择快递品牌");

        companyView = rootView.findViewById(R.id.tv_company);
        // An out-of-range index skips the lookup and leaves the company text at its layout
        // default; for example, index 3 with three brands sets nothing.
        if (selectedIndex > -1 && selectedIndex < brands.size()) {
            Brand brand = brands.get(selectedIndex);
            if (brand != null) {
                companyView.setText(brand.getName());
            }
        }
        brandListView = rootView.findViewById(R.id.lv_company);
        // Built on the same list the Builder supplied; each bound row compares its position with
        // selectedIndex to set the highlight.
        brandAdapter = new SingleLayoutAdapter<Brand>(activity, R.layout.inventory_select_brand_dialog_list_item, brands) {
            @Override
            public void convert(ItemViewHolder holder, Brand brand, int position) {
                if (brand != null) {
                    CircleImageView logoView = holder.getView(R.id.iv_company_logo);
                    ImageLoader.load(brand.getLogo(), logoView);
                    holder.setText(R.id.tv_txt, brand.getName());
                    holder.setSelected(R.id.tv_txt, selectedIndex == position);
                }
            }
        };
        brandListView.setAdapter(brandAdapter);
    }

    /**
     * Throws RuntimeException when setBrands was never called or was given null; an empty list is
     * accepted.
     */
    private static SelectBrandDialog build(Builder builder) {
        SelectBrandDialog dialog = new SelectBrandDialog();
        dialog.selectedIndex = builder.index;
        dialog.brands = builder.brands;
        if (dialog.brands == null) {
            throw new RuntimeException("brands should no be null !");
        }
        return dialog;
    }

    public static class Builder {
        private int index = 0;
        private List<Brand> brands;

        public Builder setIndex(int index) {
            // Zero is skipped because it is already the default, so any other value, even a
            // negative one, is stored unchecked.
            if (index != 0) {
                this.index = index;
            }
            return this;
        }

        public Builder setBrands(List<Brand> brands) {
            this.brands = brands;
            return this;
        }

        public SelectBrandDialog build() {
            return SelectBrandDialog.build(this);
        }
    }

    public interface OnBrandSelectedListener {
        /**
         * Receives the position in the list that was given to the Builder.
         */
        void onSelected(int position);
    }

    /**
     * Without a listener, a new selection is still stored and the sheet still closes.
     */
    public void setListener(OnBrandSelectedListener listener) {
        this.listener = listener;
    }

}
