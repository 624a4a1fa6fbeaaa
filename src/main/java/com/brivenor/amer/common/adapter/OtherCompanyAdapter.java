/*
 * Lists platforms in a RecyclerView, one row each with a name, a logo, a min~max limit range and
 * three fields taken from the intro text; tapping a row opens the platform's web page. setData
 * only swaps the list reference without notifying, so the caller has to trigger a refresh. Until a
 * list is set, the adapter reports no rows. onBindViewHolder fills the holder and then attaches
 * its click handler for the same position.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.entity.OhterCompany;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.CircleImageView;

import java.util.List;

public class OtherCompanyAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OhterCompany.ListBean> companies;

    /**
     * Stores the caller's list as given and does not notify the RecyclerView.
     */
    public void setData(List<OhterCompany.ListBean> data) {
        this.companies = data;
    }

    public OtherCompanyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ohter_company, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompanyViewHolder companyViewHolder = (CompanyViewHolder) holder;

        companyViewHolder.bind(position);
        companyViewHolder.bindClick(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return companies == null ? 0 : companies.size();
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView companyIcon;
        private TextView companyTitle;
        private ImageView moveIcon;
        private TextView priceText;
        private TextView timeText;
        private TextView monthRateText;
        private TextView deadlineText;
        /**
         * logoView is looked up with the same id as companyIcon, so both refer to the one icon
         * view, which receives the logo.
         */
        private ImageView logoView;
        /**
         * Holds the latest split of the intro; it is refilled on every bind.
         */
        private String[] parts;
        public CompanyViewHolder(View itemView) {
            super(itemView);
            companyIcon = (CircleImageView) itemView.findViewById(R.id.civ_icon);
            companyTitle = (TextView) itemView.findViewById(R.id.tv_company_title);
            moveIcon = (ImageView) itemView.findViewById(R.id.iv_move);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            monthRateText = (TextView) itemView.findViewById(R.id.tv_month_rate);
            deadlineText = (TextView) itemView.findViewById(R.id.tv_deadline);
            logoView = (ImageView) itemView.findViewById(R.id.civ_icon);
        }

        public void bind(int position) {
            String intro = companies.get(position).getIntro();
            int maxLimitMoney = companies.get(position).getMaxLimitMoney();
            int minLimitMoney = companies.get(position).getMinLimitMoney();
            // A non-empty intro is split on commas into time, monthly rate and deadline, in that
            // order. Java's split drops trailing empty parts, so "a,b," yields two parts. Fields
            // without a part are left empty; with more than three parts all fields are empty.
            if (1<=intro.length()){
                // Fields are cleared first because holders are recycled and would otherwise keep
                // the previous row's text.
                timeText.setText("");
                monthRateText.setText("");
                deadlineText.setText("");
                parts = intro.split(",");
                switch (parts.length){
                    case 1:
                        timeText.setText(""+parts[0]);
                        break;
                    case 2:
                        timeText.setText(""+parts[0]);
                        monthRateText.setText(""+parts[1]);
                        break;
                    case 3:
                        timeText.setText(""+parts[0]);
                        monthRateText.setText(""+parts[1]);
                        deadlineText.setText(""+parts[2]);
                        break;
                }
            }else {
                timeText.setText("");
                monthRateText.setText("");
                deadlineText.setText("");

            }
            companyTitle.setText(companies.get(position).getPlatformName());
            ImageLoader.loadNoAnimation(context, companies.get(position).getLogoUrl(), logoView);
            // Joins the two limits with a tilde, so 500 and 5000 give 500~5000.
            priceText.setText(minLimitMoney + "~" + maxLimitMoney);
        }

        /**
         * The listener captures the bound position and reads the list at click time. It opens the
         * platform URL, titled with the platform name, through a new MyApplication instance.
         */
        public void bindClick(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyApplication().openWebPage(context,companies.get(position).getPlatformUrl(),companies.get(position).getPlatformName());

                }
            });
        }
    }
}
