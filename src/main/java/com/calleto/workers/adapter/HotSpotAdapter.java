/*
 * Adapts a list of hotspot beans into rows of four kinds: point of interest, spot, group header
 * and event. The layout and binding depend on each item's type. Non-group rows show distance in
 * miles from the own position stored by updateLatLng. Until that is called, the position is 0,0.
 * Vote taps pass the row position to the hosting HotAreaActivity, and taps on the go label carry
 * the bean to the navigation launcher. setSpotStartIndex picks which spot row reads "now".
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.R;
import com.calleto.workers.activity.HotAreaActivity;
import com.calleto.workers.bean.HotspotPoi;
import com.calleto.workers.bean.IHotBean;
import com.calleto.workers.models.HotspotModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.SphericalUtil;
import com.calleto.workers.util.UIUtil;

/**
 * The four TYPE constants are the values itemType() must return, because getView and
 * onBindViewHolder branch on them.
 */
public class HotSpotAdapter extends AmayaAdapter<IHotBean> implements IResponseCallback {

    public static final int TYPE_POI = 0;
    public static final int TYPE_SPOT = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_EVENT = 3;

    private LayoutInflater mInflater;
    private final int colorBlue;
    /**
     * List position of the spot row labelled "now"; every other spot row reads "in 1 hour".
     * Defaults to 0.
     */
    private int spotPosition;
    /**
     * Own coordinates used as the origin for every distance; both stay 0 until updateLatLng is
     * called.
     */
    private double selfLat, selfLng;

    private final View.OnClickListener mVoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows that never set a tag on the vote layout are ignored here.
            if (view.getTag() == null) {
                return;
            }
            // The tag is the row position set in onBindViewHolder.
            int position = (int) view.getTag();
            doVote(position);
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            // The go label's tag is the whole bean, set at the end of onBindViewHolder, so
            // coordinates come straight from it.
            IHotBean poiBean = (IHotBean) view.getTag();
            startNavGeneric(mInflater.getContext(), poiBean.latitude(), poiBean.longitude());

            Amplitude.getInstance().logEvent("Navigate_To_Hotspot");
            FlurryAgent.logEvent("Navigate_To_Hotspot");
        }
    };

    /**
     * Placeholder for unnamed spots; %f prints six decimals, so (37.1, -122.2) shows as "Geocode
     * (37.100000, -122.200000)".
     */
    private String geoStr = "Geocode (%1$f, %2$f)";

    public HotSpotAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        colorBlue = res.getColor(R.color.calletoBlue);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only NameNotFoundException means not installed; any successful lookup returns true.
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE constants, since recycled views are pooled per type value
        // 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder viewHolder;
        if (convertView == null) {
            int type = getItemViewType(position);
            // Point of interest and spot rows share this layout; only groups and events get their
            // own.
            int layout = R.layout.item_hot_area;
            if (type == TYPE_GROUP) {
                layout = R.layout.area_group_layout;
            } else if (type == TYPE_EVENT) {
                layout = R.layout.item_hot_event;
            }
            convertView = mInflater.inflate(layout, null);
            viewHolder = new AreaViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AreaViewHolder) convertView.getTag();
        }
        onBindViewHolder(viewHolder, position);
        return convertView;
    }

    @Override
    public String parseData(String url, String data) {
        return url;
    }

    public void onBindViewHolder(AreaViewHolder holder, int position) {
        IHotBean model = getItem(position);
        final int itemType = getItemViewType(position);
        if (itemType == TYPE_GROUP) {
            holder.nameLabel.setText(model.name());
            // Group id 1 is drawn red (0xffe0504f); every other group is dark gray.
            holder.nameLabel.setTextColor(model.getGroupId() == 1 ?
                    0xffe0504f : 0xff4c4c4c);
        } else {
            double distanceM = SphericalUtil.computeDistance(selfLat, selfLng, model.latitude(),
                    model.longitude());

            // Converts metres to miles at 1609.344 m per mile, so 3218.688 m shows as "2.00 mile
            // away".
            double distanceMile = distanceM / 1609.343994140625;
            if (itemType == TYPE_SPOT) {
                holder.goLabel.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(model.name())) {
                    holder.nameLabel.setText(String.format(geoStr, model.latitude(), model.longitude()));
                    // Spot items are cast to HotspotPoi here, so a spot bean of another class
                    // would throw. Geodecoding is requested on every bind while the name stays
                    // empty.
                    HotspotModel.instance().geodecode(mInflater.getContext(), (HotspotPoi) model, null);
                } else {
                    holder.nameLabel.setText(model.name());
                }
                holder.voteIcon.setImageResource(R.mipmap.icon_hotspot);
                // Replaces any tint a recycled point-of-interest row left on the icon with a fully
                // transparent one.
                holder.voteIcon.setColorFilter(0);
                if (position == spotPosition)
                    holder.distLabel.setText(Html.fromHtml(String.format("%.2f mile away <font color = '#E0504F'>now</font>", distanceMile)));
                else
                    holder.distLabel.setText(Html.fromHtml(String.format("%.2f mile away <font color = '#E0504F'>in 1 hour</font>", distanceMile)));
            } else if (itemType == TYPE_POI) {
                holder.goLabel.setVisibility(View.VISIBLE);
                holder.numLabel.setText(String.valueOf(model.voteNum()));
                holder.nameLabel.setText(model.name());
                holder.voteIcon.setColorFilter(model.isVoted() ? colorBlue : Color.LTGRAY);
                holder.voteIcon.setImageResource(R.drawable.icon_hotspot_vote);
                // Stores the position so mVoteClickListener can look the bean up again through
                // doVote.
                holder.voteLayout.setTag(position);
                holder.voteLayout.setOnClickListener(mVoteClickListener);
                holder.distLabel.setText(String.format("%.2f mile away", distanceMile));
            } else if (itemType == TYPE_EVENT) {
                holder.dateLabel.setText(model.date());
                holder.distLabel.setText(String.format("%.2f mile away", distanceMile));
                holder.voteIcon.setImageResource(R.mipmap.icon_hotspot_event);
                holder.nameLabel.setText(model.name());
                // Navigation is offered only for events with a non-zero latitude whose date text
                // starts with "Today".
                if (model.latitude() == 0 || !model.date().startsWith("Today"))
                    holder.goLabel.setVisibility(View.INVISIBLE);
                else
                    holder.goLabel.setVisibility(View.VISIBLE);
            }
            // Reached for spot, point-of-interest and event rows alike; group rows never get a go
            // listener.
            holder.goLabel.setOnClickListener(mOnClickListener);
            holder.goLabel.setTag(model);
        }
    }

    private void doVote(int position) {
        IHotBean bean = getItem(position);
        // Non-HotspotPoi beans are ignored, and the inflater's context must be a HotAreaActivity
        // or the cast fails.
        if (bean instanceof HotspotPoi)
            ((HotAreaActivity)mInflater.getContext()).votePoi((HotspotPoi) bean);
    }

    private void startNavGeneric(Context context, double latitude, double longitude) {
        try {
            // With Google Maps installed, a turn-by-turn intent is pinned to that package.
            // Otherwise a plain geo: URI lets any map app answer.
            if (isAppInstalled(context, "com.google.android.apps.maps")) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                Intent mapIntentMuti = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntentMuti.setPackage("com.google.android.apps.maps");

                UIUtil.startActivity(context, mapIntentMuti);
            } else {
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                UIUtil.startActivity(context, mapIntent);
            }
        } catch (Exception e) {

        }
    }

    public void updateLatLng(double lat, double lon) {
        selfLat = lat;
        selfLng = lon;
    }

    public void setSpotStartIndex(int sp) {
        spotPosition = sp;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLng() {
        return selfLng;
    }
}
