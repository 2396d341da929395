/*
 * Binds a list of brand records into a sectioned list. createViewHolder looks up four views in
 * brand_item_layout. bindView then fills them from the brand at the position's index: name, logo,
 * a money-formatted balance and a help-sign status line. The adapter keeps the caller's list
 * object itself (no copy), so later changes to that list are what bindView reads.
 */
package app.brand.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.BrandVO;
import com.dratavia.poststation.widget.CircleImageView;

import widget.section.SectionAdapter;
import widget.section.SectionPosition;
import widget.section.SectionViewTag;
import app.util2.ImageLoader;
import app.util2.NumberFormatUtil;

import java.util.List;

public class BrandListAdapter extends SectionAdapter<BrandListAdapter.BrandViewHolder> {

    public final List<BrandVO> brands ;

    public BrandListAdapter(Context context, List<BrandVO> brands) {
        super(context);
        this.brands =brands;
    }

    @Override
    public int getSectionItemCount(int section) {
        // Every section reports the full list size, and bindView uses only the index within the
        // section. If the base adapter asks for more than one section, each section repeats the
        // same brands.
        return brands.size();
    }

    @Override
    public void bindView(BrandViewHolder viewHolder, SectionPosition sectionPosition) {
        BrandVO brand = brands.get(sectionPosition.getIndex());
        viewHolder.nameView.setText(brand.getName());
        // The balance goes through NumberFormatUtil.formatMoney and gets a "￥" prefix.
        String statusString = "￥" + NumberFormatUtil.formatMoney(brand.getEntry().getBalance());
        String statusDescription = "未开通代签收";
        // The help-sign flag is compared with a boxed 1 and must be non-null here. A value of 1
        // gives the orange "enabled" text; any other value, such as 0, keeps the gray "not
        // enabled" text.
        if (brand.getEntry().getHelpSign().equals(1)) {
            statusDescription = "已开通代签收";
            viewHolder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.orange_fe9b00));
        } else {
            viewHolder.descriptionView.setTextColor(getContext().getResources().getColor(R.color.gray_99));
        }
        viewHolder.statusView.setText(statusString);
        viewHolder.descriptionView.setText(statusDescription);
        ImageLoader.load(brand.getLogo(),viewHolder.logoView);
    }

    @Override
    public BrandViewHolder createViewHolder(View view, SectionPosition sectionPosition) {
        BrandViewHolder viewHolder = new BrandViewHolder();
        viewHolder.nameView = view.findViewById(R.id.tv_brand_name);
        viewHolder.logoView = view.findViewById(R.id.iv_brand_logo);
        viewHolder.statusView = view.findViewById(R.id.tv_status);
        viewHolder.descriptionView = view.findViewById(R.id.tv_status_description);
        return viewHolder;
    }

    @Override
    public int getItemLayout(SectionPosition sectionPosition) {
        return R.layout.brand_item_layout;
    }

    public static class BrandViewHolder extends SectionViewTag {

        public CircleImageView logoView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView statusView;

    }
}
