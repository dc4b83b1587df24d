/*
 * Feeds survey panels into a list with sticky month headers. setItems stores the list and splits
 * it into sections, which are runs of consecutive rows with the same month group, recording each
 * run's start index and first letter; the header, section and fast-scroll lookups all read those
 * arrays. Each row shows the survey's title, days remaining, reward, and a take button whose text
 * and colours depend on its expired, upcoming, active and completed state. Each header shows the
 * month, plus either an issue marker when the row has a note or the paid total of its section.
 * Take-button and info-icon taps go to the OnClickSurveyItem listener.
 */
package com.calleto.workers.earn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.EarnHelper;
import com.calleto.workers.models.earn.Survey;
import com.calleto.workers.models.earn.SurveyPanel;
import com.calleto.workers.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SurveyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Holds the list passed to setItems itself, not a copy, so clear empties that same list.
     */
    private List<SurveyPanel> data = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Start index of each section in data, ascending and beginning with 0 when data is non-empty.
     * It is empty after setItems is given no items.
     */
    private int[] sectionIndices;
    /**
     * First character of each section's month group, kept parallel to sectionIndices.
     */
    private Character[] sectionLetters;
    private OnClickSurveyItem listener;
    private Context context;

    public SurveyAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SurveyPanel surveyPanel = (SurveyPanel) getItem(position);
        ViewHolder holder;
        // A view is inflated only when there is none to reuse; a recycled view carries its holder
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_survey, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (surveyPanel != null) {
            Survey survey = surveyPanel.getSurvey();
            if (survey != null) {
                // The title is hidden before the check because a recycled row may still show an
                // earlier survey's title.
                holder.getTxtTitle().setVisibility(View.GONE);
                if (!TextUtils.isEmpty(survey.getSurveyTitle())) {
                    holder.getTxtTitle().setText(survey.getSurveyTitle());
                    holder.getTxtTitle().setVisibility(View.VISIBLE);
                }
                holder.getTxtStatus().setText(EarnHelper.daysRemaining(survey));
                setEarnStatus(holder.getTxtCost(), holder.getTxtEarningStatus(), surveyPanel);
                setTakeBtn(holder.getBtnTake(), surveyPanel);
                // A new listener is set on each bind, so the captured position matches the row now
                // shown.
                holder.getBtnTake().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickTaken(position);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every section maps to position 0.
        if (sectionIndices.length == 0) {
            return 0;
        }

        // Out-of-range sections are clamped: with indices {0, 3, 7}, section 5 maps to 7 and
        // section -1 maps to 0.
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the last section that starts at or before the position. With indices {0, 3, 7},
        // position 5 stops at i = 2 and returns 1, while position 8 falls through to return 2.
        // Position 0 never matches at i = 0, so valid positions never give a negative result.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        SurveyAdapter.HeaderViewHolder holder;
        if (convertView == null) {
            holder = new SurveyAdapter.HeaderViewHolder();
            convertView = inflater.inflate(R.layout.survey_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            holder.totalPaid = (TextView)convertView.findViewById(R.id.total_paid);
            holder.totalTime = (TextView)convertView.findViewById(R.id.total_time);
            holder.issueLayout = (LinearLayout)convertView.findViewById(R.id.issue_layout);
            holder.paidLayout = (LinearLayout)convertView.findViewById(R.id.paid_layout);
            holder.iconInfo = (ImageView)convertView.findViewById(R.id.img_info);
            convertView.setTag(holder);
        } else {
            holder = (SurveyAdapter.HeaderViewHolder) convertView.getTag();
        }
        // Header content comes from the row at this position: its month group, note and payout
        // date.
        String headerText = data.get(position).getMonthGroup();
        if (headerText != null) holder.text.setText(headerText);
        // The reward total is summed from the start of this row's section.
        int rewards = countReward(sectionIndices[getSectionForPosition(position)], headerText);
        holder.issueLayout.setVisibility(View.GONE);
        holder.paidLayout.setVisibility(View.GONE);

        // A non-empty note shows the issue layout and no paid total. Otherwise the paid layout
        // appears only when the section has a positive reward.
        if (!TextUtils.isEmpty(data.get(position).getNote())) {
            holder.issueLayout.setVisibility(View.VISIBLE);
        } else {
            if (rewards > 0) {
                holder.paidLayout.setVisibility(View.VISIBLE);
                holder.totalPaid.setText(String.format("$%d", rewards));
                // The payout date is taken from this row and formatted by DateTimeUtils.
                holder.totalTime.setText(context.getString(R.string.history_total_paid, DateTimeUtils.surveyPayout(data.get(position).getPayoutDate())));
            }
        }

        // The info tap passes this row's note to the listener, even when that note is empty.
        holder.iconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickInfo(data.get(position).getNote());
            }
        });
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the index of the row's section, so each month group gets its own id.
        return getSectionForPosition(i);
    }

    /**
     * Assumes data is non-empty. A new section starts wherever the month group differs, ignoring
     * case, from the previous row's group. For example, groups [Jan, Jan, Feb, jan] give {0, 2,
     * 3}, so a group that reappears later forms a separate section.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String lastFirstChar = data.get(0).getMonthGroup();
        sectionIndices.add(0);
        for (int i = 1; i < data.size(); i++) {
            if (!data.get(i).getMonthGroup().equalsIgnoreCase(lastFirstChar)) {
                lastFirstChar = data.get(i).getMonthGroup();
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private Character[] getSectionLetters() {
        Character[] letters = new Character[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            // Each letter is the first character of the group name at a section's start row.
            letters[i] = data.get(sectionIndices[i]).getMonthGroup().charAt(0);
        }
        return letters;
    }

    public void setItems(List<SurveyPanel> items) {
        this.data = items;
        // For a null or empty list the indices are emptied.
        if (data != null && data.size() > 0) {
            // The letters are built from the indices, so the indices must be computed first.
            sectionIndices = getSectionIndices();
            sectionLetters = getSectionLetters();
        } else {
            sectionIndices = new int[0];
            sectionLetters = new Character[0];
        }
        notifyDataSetChanged();
    }

    private void setEarnStatus(TextView txtEarnAmount, TextView txtEarningStatus, SurveyPanel surveyPanel) {
        // Rewards are whole-dollar ints; for example, 5 shows as "$5".
        txtEarnAmount.setText(String.format("$%d", surveyPanel.getSurvey().getReward()));
        // Completed rows turn green, and the presence of a payout date decides between the earned
        // and the earn text. Rows that are not completed stay dark grey with the earn text.
        if (surveyPanel.isCompleted()) {
            if (!TextUtils.isEmpty(surveyPanel.getPayoutDate())) {
                txtEarningStatus.setText(context.getString(R.string.survey_earned));
            } else {
                txtEarningStatus.setText(context.getString(R.string.survey_earn));
            }
            txtEarnAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            txtEarnAmount.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            txtEarningStatus.setText(context.getString(R.string.survey_earn));
        }
    }

    /**
     * Sums the rewards of rows that are completed and have a payout date, from index up to the
     * first row of another month group. Example: rows 3 to 5 in "May" have rewards 2, 4 and 6, and
     * only the first and last are paid out, so calling with index 3 gives 8.
     */
    private int countReward(int index, String month) {
        int reward = 0;
        for (int i = index; i < data.size(); i++) {
            if (data.get(i).getMonthGroup().equalsIgnoreCase(month)) {
                if (data.get(i).isCompleted() && !TextUtils.isEmpty(data.get(i).getPayoutDate())) {
                    reward += data.get(i).getReward();
                }
            } else
                break;
        }
        return reward;
    }

    /**
     * Expired rows are greyed, showing the completion time if completed and "not taken" otherwise.
     * Upcoming rows get the light blue style and active rows the blue one, but in either case a
     * completed row with a completion time is greyed and shows that time. Any other state is
     * greyed as not taken.
     */
    private void setTakeBtn(Button btnTake, SurveyPanel surveyPanel) {
        if (surveyPanel.isExpired()) {
            if (surveyPanel.isCompleted() && !TextUtils.isEmpty(surveyPanel.getSurveyCompleteTime())) {
                btnTake.setText(context.getString(R.string.history_take_on, DateTimeUtils.surveyComplete(surveyPanel.getSurveyCompleteTime())));
            } else {
                btnTake.setText(context.getString(R.string.history_not_take));
            }
            btnTake.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
            btnTake.setBackgroundResource(R.drawable.btn_not_taken_bg);
        } else {
            if (surveyPanel.isUpComing()) {
                btnTake.setText(context.getString(R.string.history_coming));
                btnTake.setTextColor(ContextCompat.getColor(context, R.color.white));
                btnTake.setBackgroundResource(R.drawable.btn_light_blue);
                if (surveyPanel.isCompleted() && !TextUtils.isEmpty(surveyPanel.getSurveyCompleteTime())) {
                    btnTake.setText(context.getString(R.string.history_take_on, DateTimeUtils.surveyComplete(surveyPanel.getSurveyCompleteTime())));
                    btnTake.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                    btnTake.setBackgroundResource(R.drawable.btn_not_taken_bg);
                }
            } else if (surveyPanel.isActive()) {
                btnTake.setText(context.getString(R.string.history_take));
                btnTake.setTextColor(ContextCompat.getColor(context, R.color.white));
                btnTake.setBackgroundResource(R.drawable.btn_blue_bg);
                if (surveyPanel.isCompleted() && !TextUtils.isEmpty(surveyPanel.getSurveyCompleteTime())) {
                    btnTake.setText(context.getString(R.string.history_take_on, DateTimeUtils.surveyComplete(surveyPanel.getSurveyCompleteTime())));
                    btnTake.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                    btnTake.setBackgroundResource(R.drawable.btn_not_taken_bg);
                }
            } else {
                btnTake.setText(context.getString(R.string.history_not_take));
                btnTake.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                btnTake.setBackgroundResource(R.drawable.btn_not_taken_bg);
            }
        }
    }

    public void setListener(OnClickSurveyItem listener) {
        this.listener = listener;
    }

    class HeaderViewHolder {
        TextView text, totalPaid, totalTime;
        LinearLayout issueLayout;
        LinearLayout paidLayout;
        ImageView iconInfo;
    }

    /**
     * Only the list is emptied; the section arrays are not rebuilt here.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Caches a row's child views so each cell does its lookups only once, when it is inflated.
     */
    public static class ViewHolder {

        private final TextView txtTitle;
        private final TextView txtStatus;
        private final TextView txtCost;
        private final Button btnTake;
        private final TextView txtEarningStatus;

        public ViewHolder(View cell) {
            txtTitle = (TextView) cell.findViewById(R.id.title);
            txtStatus = (TextView) cell.findViewById(R.id.txt_status);
            txtCost = (TextView) cell.findViewById(R.id.txt_cost);
            btnTake = (Button) cell.findViewById(R.id.btn_take);
            txtEarningStatus = (TextView) cell.findViewById(R.id.earn_status);
        }

        public TextView getTxtTitle() {
            return txtTitle;
        }

        public TextView getTxtStatus() {
            return txtStatus;
        }

        public TextView getTxtCost() {
            return txtCost;
        }

        public Button getBtnTake() {
            return btnTake;
        }

        public TextView getTxtEarningStatus() {
            return txtEarningStatus;
        }
    }
}
