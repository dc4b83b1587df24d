/*
 * Adapter for FetchBean offers that shows the company, short message, promo title, product logo
 * and a featured badge in each row. Each row also gets a status computed from its expiration date.
 * The whole days left, counted from the moment the adapter was built, choose between a "GET"
 * marker, an "Ends in N day(s)" countdown and "Expired". The backing list and its change methods
 * come from AmayaAdapter.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.bean.FetchBean;

import io.intercom.com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FetchAdapter extends AmayaAdapter<FetchBean>{

    public LayoutInflater inflater;
    private int colorRed;
    private int colorBlack;
    private int colorGray;
    /**
     * 86,400,000 ms; the int product fits without overflow before it widens to long.
     */
    private long ONE_DAY_MILLS = 1000 * 60 * 60 * 24;
    private SimpleDateFormat sdf;
    /**
     * Captured once in the constructor, so day counts stay measured from that moment however long
     * the adapter lives.
     */
    private long today;
    private String dayStr = "Ends in %1$d day";
    private String daysStr = "Ends in %1$d days";

    public FetchAdapter(List<FetchBean> fetchs, LayoutInflater inflater) {
        super(fetchs);
        this.inflater = inflater;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        today = new Date().getTime();

        Context context = inflater.getContext();
        colorRed = context.getResources().getColor(R.color.heatmap_0_8);
        colorBlack = context.getResources().getColor(R.color.black_overlay);
        colorGray = context.getResources().getColor(R.color.partially_transparent_grey);
    }

    /**
     * Replaces a 'T' separator with a space to fit the pattern, then truncates the millisecond gap
     * toward zero into whole days. For example, 36 hours ahead gives 1, both 10 hours ahead and 10
     * hours past give 0, and 30 hours past gives -1. An unparsable string also gives 0.
     */
    private int getDistanceDay(String str) {
        int days = 0;
        try {
            Date dt = sdf.parse(str.replace("T", " "));
            long t = dt.getTime() - today;
            days = (int) (t/ONE_DAY_MILLS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fetch, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FetchBean fb = getItem(position);
        viewHolder.nameView.setText(fb.getCompany());
        viewHolder.msgView.setText(fb.getShort_message());
        int days = getDistanceDay(fb.getExpiration_date());
        String str = "GET";
        // Only a negative count is Expired; 0 and counts above 7 keep "GET", 1 uses the singular
        // text and 2 to 7 use the plural.
        if (days < 0) {
            str = "Expired";
        } else if (days == 1) {
            str = String.format(dayStr, days);
            viewHolder.timeView.setText(String.format(dayStr, days));
        } else if (days > 1 && days <= 7) {
            str = String.format(daysStr, days);
        }
        viewHolder.timeView.setText(str);
        // The label text picks the layout: "GET" shows the get icon, and any other text shows the
        // expiry layout.
        if (str.equals("GET")) {
            viewHolder.getView.setVisibility(View.VISIBLE);
            viewHolder.expireTimeView.setVisibility(View.GONE);
        } else {
            viewHolder.getView.setVisibility(View.GONE);
            viewHolder.expireTimeView.setVisibility(View.VISIBLE);
        }
        Glide.with(inflater.getContext()).load(fb.getProduct_logo()).into(viewHolder.imgView);
        viewHolder.titleView.setText(fb.getPromo());
        // Set both ways because a recycled row may still show the badge from an earlier item.
        if(fb.isFeatured()){
          viewHolder.imgFeatured.setVisibility(View.VISIBLE);
        }else {
          viewHolder.imgFeatured.setVisibility(View.GONE);
        }



        return convertView;
    }

    static class ViewHolder {
        ImageView imgView;
        TextView nameView, msgView, timeView;
        LinearLayout getView, expireTimeView;
        TextView titleView;
        ImageView imgFeatured;

        public ViewHolder(View v) {
            this.titleView = (TextView) v.findViewById(R.id.txt_title);
            this.imgView = (ImageView) v.findViewById(R.id.item_fetch_img);
            this.nameView = (TextView) v.findViewById(R.id.item_fetch_name);
            this.msgView = (TextView) v.findViewById(R.id.item_fetch_msg);
            this.timeView = (TextView) v.findViewById(R.id.item_fetch_time);
            this.imgFeatured = (ImageView) v.findViewById(R.id.img_featured);
            this.getView = (LinearLayout) v.findViewById(R.id.icon_get);
            this.expireTimeView = (LinearLayout) v.findViewById(R.id.expire_layout);
        }
    }

}
