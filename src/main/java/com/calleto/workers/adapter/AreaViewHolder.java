/*
 * Holds references to the views of one area row, looked up once by id from the row view so a list
 * can reuse them without searching again.
 */
package com.calleto.workers.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;

public class AreaViewHolder {
  public TextView nameLabel;
  public TextView distLabel;
  public TextView timeLabel;
  public TextView goLabel;
  public TextView dateLabel;
  public TextView numLabel;
  public ImageView voteIcon;
  public LinearLayout voteLayout;


  /**
   * Any id absent from base's layout leaves its field null, since findViewById returns null when
   * nothing matches.
   */
  public AreaViewHolder(View base) {
    this.nameLabel = (TextView) base.findViewById(R.id.name_label);
    this.numLabel = (TextView) base.findViewById(R.id.vote_num);
    this.distLabel = (TextView) base.findViewById(R.id.distance_label);
    this.timeLabel = (TextView) base.findViewById(R.id.time_label);
    this.goLabel = (TextView) base.findViewById(R.id.btn_go);
    this.dateLabel = (TextView) base.findViewById(R.id.date_label);
    this.voteIcon = (ImageView) base.findViewById(R.id.vote_icon);
    this.voteLayout = (LinearLayout) base.findViewById(R.id.vote_layout);
  }

}
