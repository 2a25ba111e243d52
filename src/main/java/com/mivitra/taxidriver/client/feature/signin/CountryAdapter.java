/*
 * Adapts Country items for a spinner-style list. Both getView and getDropDownView inflate the same
 * row layout and cache its name, code and flag views in a ViewHolder stored as the row's tag. They
 * then fill those views from the item at the position. The constructor starts with an empty list,
 * so items must be added through ArrayAdapter's own methods before anything shows.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Country;

public class CountryAdapter extends ArrayAdapter<Country> {

    /**
     * Kept so each Country can resolve its flag drawable id through getResId.
     */
    private Resources resources;
    private LayoutInflater inflater;

    public CountryAdapter(Context mContext) {
        // Resource 0 is never inflated by the base class, because both view methods are overridden
        // here.
        super(mContext, 0);
        resources = mContext.getResources();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        ViewHolder mViewHolder ;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // three child lookups are cached once in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country_drop, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mNameView = (TextView)convertView.findViewById(R.id.country_name);
            mViewHolder.mCodeView = (TextView)convertView.findViewById(R.id.country_code);
            mViewHolder.imvFlag = (ImageView) convertView.findViewById(R.id.imvFlag);
            convertView.setTag(mViewHolder);
        }else{
            // A recycled row holds the ViewHolder that was set when it was inflated, so no
            // findViewById calls are repeated.
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        Country item = getItem(position);
        // A null item leaves the row showing whatever a recycled view last displayed.
        if (item!= null) {
            mViewHolder.mNameView.setText(item.getName());
            mViewHolder.mCodeView.setText(item.getCountryCodeStr());
            mViewHolder.imvFlag.setBackgroundResource(item.getResId(resources));
        }

        return convertView;
    }

    /**
     * Same steps as getDropDownView, applied to the collapsed view, using the same layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country_drop, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mNameView = (TextView) convertView.findViewById(R.id.country_name);
            mViewHolder.mCodeView = (TextView) convertView.findViewById(R.id.country_code);
            mViewHolder.imvFlag = (ImageView) convertView.findViewById(R.id.imvFlag);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Country item = getItem(position);
        if (item != null) {
            mViewHolder.mNameView.setText(item.getName());
            mViewHolder.mCodeView.setText(item.getCountryCodeStr());
            mViewHolder.imvFlag.setBackgroundResource(item.getResId(resources));
        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives in each row's tag.
     */
    private static class ViewHolder{
        public TextView mNameView;
        public TextView mCodeView;
        public ImageView imvFlag;
    }
}
