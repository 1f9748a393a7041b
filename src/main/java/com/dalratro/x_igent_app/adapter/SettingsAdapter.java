/*
 * Binds a list of Setting records to RecyclerView rows, one row per item, using the
 * listview_settings layout. Each row shows the title, an icon chosen by setting type and a
 * subtitle that is either hidden, shown as an error-styled "still empty" text or shown as is. Taps
 * go to the RecyclerViewListener, so the caller decides what each setting does. The list is held
 * by reference, so the caller edits it and then notifies the adapter.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Setting;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * Used only to apply text appearance styles to the subtitle.
     */
    private Context context;
    private final RecyclerViewListener listener;
    private final ArrayList<Setting> listSetting;

    /**
     * Looks up the three row views once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView tvTitle, tvSubTitle;
        final ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            this.tvTitle = view.findViewById(R.id.tv_title);
            this.tvSubTitle = view.findViewById(R.id.tv_sub_title);
            this.ivIcon = view.findViewById(R.id.iv_icon);
        }
    }

    public SettingsAdapter(Context context, RecyclerViewListener listener, ArrayList<Setting> listSetting) {
        this.context = context;
        this.listener = listener;
        this.listSetting = listSetting;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_settings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Setting setting = listSetting.get(position);

        holder.tvTitle.setText(setting.getTitle());
        // Setting types 2, 7, 8 and 9 show no subtitle
        if (setting.getSettingType() == Setting.SETTING_PASSWORD || setting.getSettingType() == Setting.SETTING_FEEDBACK || setting.getSettingType() == Setting.SETTING_ABOUT || setting.getSettingType() == Setting.SETTING_LOGOUT) {
            holder.tvSubTitle.setVisibility(View.GONE);
        } else {
            // A subtitle of "0" counts as missing, just like a null or empty one, and falls into
            // the error style.
            if (StringUtil.isEmpty(setting.getSubTitle()) || setting.getSubTitle().equals("0")) {
                holder.tvSubTitle.setText(R.string.still_empty);
                // The style and visibility are set in every branch because holders are recycled; a
                // row that last showed a hidden or error subtitle would otherwise keep that look.
                holder.tvSubTitle.setTextAppearance(context, R.style.XText_error);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvSubTitle.setText(setting.getSubTitle());
                holder.tvSubTitle.setTextAppearance(context, R.style.XText);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            }
        }

        // Setting types not listed in the switch keep this default placeholder icon.
        int resImage = R.drawable.ic_placeholder_default_24dp;
        switch (setting.getSettingType()) {
            case Setting.SETTING_PANIC_BUTTON:
                resImage = R.drawable.ic_error_outline_redwhite_24dp;
                break;
            case Setting.SETTING_GPS:
                resImage = R.drawable.ic_place_red_24dp;
                break;
            case Setting.SETTING_PASSWORD:
                resImage = R.drawable.ic_lock_outline_red_24dp;
                break;
            case Setting.SETTING_NAME:
                resImage = R.drawable.ic_person_red_24dp;
                break;
            case Setting.SETTING_PHONE:
                resImage = R.drawable.ic_smartphone_red_24dp;
                break;
            case Setting.SETTING_GENDER:
                resImage = R.drawable.ic_wc_red_24dp;
                break;
            case Setting.SETTING_BIRTH_DATE:
                resImage = R.drawable.ic_today_red_24dp;
                break;
            case Setting.SETTING_FEEDBACK:
                resImage = R.drawable.ic_mode_edit_red_24dp;
                break;
            case Setting.SETTING_ABOUT:
                resImage = R.drawable.ic_info_outline_red_24dp;
                break;
            case Setting.SETTING_LOGOUT:
                resImage = R.drawable.ic_power_red_24dp;
                break;
        }
        holder.ivIcon.setImageResource(resImage);

        // A new listener is attached on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id passed is the row root's id, which is the same for every row, so callers
                // tell rows apart by position. getAdapterPosition is read at click time so it
                // reflects moves made since binding, and it is -1 if the item has been removed.
                listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listSetting.size();
    }
}
