/*
 * Feeds a fixed list of six metric rows, each with a headline value, a week-over-week change label
 * and a chart built from one TravisBean's current-period and last-period daily metrics. getView
 * picks the row's layout and metric through an addData callback, samples that metric once per
 * calendar day with getPointFloat (zero where a day has no entry), turns the samples into line or
 * column chart data, and then fills the texts through setContent and getPercent. The two day-keyed
 * maps built in the constructor serve the text lookups, while the chart code scans the bean's
 * lists directly. Days are handled as yyyy-MM-dd strings, and the x-axis labels come from the
 * current period's start and end dates.
 */
package com.calleto.workers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calleto.workers.R;
import com.calleto.workers.bean.TravisBean;
import com.calleto.workers.travis.MyColumnView;
import com.calleto.workers.travis.MyLineView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class TravisAdapter extends BaseAdapter {

    Context context;
    TravisBean travisBean;
    int length = 0;
    /**
     * Day span of the current period, computed in the constructor; it sizes the charts for rows 1
     * to 5 and places the axis labels. It stays 0 if either date fails to parse.
     */
    int datelength = 0;
    /**
     * Parses and formats the yyyy-MM-dd day strings that the metric lists and maps use as keys;
     * sdfo formats axis labels such as "Mar 05".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfo = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    /**
     * Last-period metrics keyed by day; getPercent falls back to this map when the day a week
     * earlier is not in the current period.
     */
    HashMap<String, TravisBean.SetMetricsBean> stringHashMap;
    /**
     * Current-period metrics keyed by day; setContent reads it for the end day, and getPercent
     * reads it for both compared days.
     */
    HashMap<String, TravisBean.SetMetricsBean> CurrentHashMap;

    public TravisAdapter(Context context, TravisBean travisBean) {
        this.context = context;
        this.travisBean = travisBean;
        this.length = travisBean.getCurrent_set_metrics().size();

        // 当前日期
        try {
            // differentDays gives the span, not the count of days: a period from 2020-03-01 to
            // 2020-03-07 yields 6, and the charts then sample 7 days (j from 0 to 6).
            datelength = differentDays(sdf.parse(travisBean.getCurrent_start_date()), sdf.parse(travisBean.getCurrent_end_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Built once here, so entries added to or removed from the bean's lists later are not seen
        // by the text lookups.
        this.stringHashMap = listToMap(travisBean.getLast_set_metrics());
        this.CurrentHashMap = listToMap(travisBean.getCurrent_set_metrics());
    }

    @Override
    public int getCount() {
        // Always six rows: 0 daily earnings, 1 daily trips, 2 dollar per mile, 3 mileage
        // efficiency, 4 hourly rate, 5 surging index. These match the index branches in getView,
        // setContent and getPercent.
        return 6;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects or ids; getView works from the row index alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Once past the first check, a new layout is inflated and bound on every call. The passed-in
     * view is therefore replaced rather than reused, and no holder is kept as a tag.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (length < 0) {
            return view;
        }
        ViewHolder holder;

        Date startDate = null;//上期开始日期
        Date endDate = null;//上期结束日期
        Date startCDate = null;//本期开始日期
        Date endCDate = null;//本期结束日期
        int datelengthC = 0;
        int datelengthL = 0;
        // All four period dates are parsed first. If any parse fails, the dates after it stay null
        // and both day spans stay 0.
        try {
            endDate = sdf.parse(travisBean.getLast_end_date());//上期结束日期
            startDate = sdf.parse(travisBean.getLast_start_date());//上期开始日期


            endCDate = sdf.parse(travisBean.getCurrent_end_date());//本期结束日期
            startCDate = sdf.parse(travisBean.getCurrent_start_date());//本期开始日期


            datelengthL = differentDays(startDate, endDate);
            datelengthC = differentDays(startCDate, endCDate);

            // Once the current span reaches this threshold, the last-period span takes its value,
            // so row 0 then samples both periods over the same number of days.
            if (datelengthC >= 16908298) {
                datelengthL = datelengthC;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Row 0 inflates travis_item_1 and leaves chart visibility as that layout sets it. Rows 1
        // to 5 share travis_item_2 and switch between its column chart and line chart.
        if (i == 0) {
            view = View.inflate(context, R.layout.travis_item_1, null);
            holder = new ViewHolder(view);
            List<TravisBean.SetMetricsBean> setMetricsBeans = new ArrayList<>();
            List<TravisBean.SetMetricsBean> lastSetMetricsBeans = new ArrayList<>();
            setMetricsBeans = travisBean.getCurrent_set_metrics();
            lastSetMetricsBeans = travisBean.getLast_set_metrics();
            addData addData = new addData() {
                @Override
                public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                    return (float) setMetricsBean.getDaily_earning();
                }
            };
            // Both series use datelengthL, so they have equal length, and each is aligned by day
            // offset from its own start date. Example: with datelengthL 6, a current start of
            // 2020-03-08 and a last start of 2020-03-01, point 3 holds 2020-03-11 and 2020-03-04.
            ArrayList<Float> pointFloat = getPointFloat(setMetricsBeans, addData, datelengthL, startCDate);

            addData addData2 = new addData() {
                @Override
                public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                    return (float) setMetricsBean.getDaily_earning();
                }
            };
            ArrayList<Float> pointFloat2 = getPointFloat(lastSetMetricsBeans, addData2, datelengthL, startDate);
            List<PointValue> axisPoints1 = new ArrayList<>();
            List<PointValue> axisPoints2 = new ArrayList<>();
            // The last period is passed as the first line and the current period as the second, so
            // each gets its own colour in getLines.
            axisPoints1 = getAxisPoints(pointFloat2);
            axisPoints2 = getAxisPoints(pointFloat);
            List<Line> lines = getLines(axisPoints1, axisPoints2);
            // getAxis1 labels x=1 with the current start date and x=datelength-2 with the current
            // end date.
            List<AxisValue> axis1 = getAxis1();
            Log.d("LOL", pointFloat.toString());
            Log.d("LOL", pointFloat2.toString());
            Log.d("LOL", axis1.toString());
            setLineChart(holder.line, lines, axis1);
        } else {
            view = View.inflate(context, R.layout.travis_item_2, null);
            holder = new ViewHolder(view);
            // Rows 1, 4 and 5 show one column per day and hide the line chart; rows 2 and 3 do the
            // reverse.
            if (i != 2 && i != 3) {
                holder.column.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                List<TravisBean.SetMetricsBean> setMetricsBeans = new ArrayList<>();
                setMetricsBeans = travisBean.getCurrent_set_metrics();
                // Within the six rows only indexes 1, 4 and 5 reach here, so one of the three
                // branches below always sets addDataea.
                addData addDataea = null;
                if (i == 1) {
                    addDataea = new addData() {
                        @Override
                        public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                            return setMetricsBean.getTrip_count();
                        }
                    };
                }

                if (i == 4) {
                    addDataea = new addData() {
                        @Override
                        public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                            return (float) setMetricsBean.getHourly_rate();
                        }
                    };
                }

                if (i == 5) {
                    addDataea = new addData() {
                        @Override
                        public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                            return (float) setMetricsBean.getSurging_index();
                        }
                    };
                }
                // Current period only, sampled over datelength+1 days from its start date; a day
                // missing from the list becomes a zero-height column.
                ArrayList<Float> pointFloat = getPointFloat(setMetricsBeans, addDataea, datelength, startCDate);
                List<Column> columns = getColumns(pointFloat);

                List<AxisValue> axisValues = getAxisValues();
                setColumn(holder.column, columns, axisValues);
            } else {
                holder.column.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                if (i == 2) {
                    List<TravisBean.SetMetricsBean> setMetricsBeans = new ArrayList<>();
                    setMetricsBeans = travisBean.getCurrent_set_metrics();
                    List<PointValue> axisPoints = new ArrayList<>();
                    List<AxisValue> axisValues = new ArrayList<>();


                    addData addData2 = new addData() {
                        @Override
                        public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                            return (float) setMetricsBean.getDollar_per_mile();
                        }
                    };
                    ArrayList<Float> pointFloat = getPointFloat(setMetricsBeans, addData2, datelength, startCDate);


                    axisPoints = getAxisPoints(pointFloat);
                    axisValues = getAxisValues();
                    // A null first series leaves a single line for the current period.
                    List<Line> lines = getLines(null, axisPoints);
                    setLineChart(holder.line, lines, axisValues);
                }

                if (i == 3) {
                    List<TravisBean.SetMetricsBean> setMetricsBeans = new ArrayList<>();
                    // Runs datelengthC+1 passes, each building the same mileage-efficiency series
                    // from the same inputs and setting it on the chart. If datelengthC is negative
                    // the loop never runs and the line chart gets no data.
                    for (int j = 0; j <= datelengthC; j++) {
                        Date data = getAddtDay(startCDate, j);
                        Date dataOd = getAddtDay(startDate, j);
                        String datastr = sdf.format(data);
                        setMetricsBeans = travisBean.getCurrent_set_metrics();
                        List<PointValue> axisPoints = new ArrayList<>();
                        List<AxisValue> axisValues = new ArrayList<>();
                        addData addData3 = new addData() {
                            @Override
                            public float getDataPoint(TravisBean.SetMetricsBean setMetricsBean) {
                                return (float) setMetricsBean.getMileage_efficiency();
                            }
                        };
                        ArrayList<Float> pointFloat = getPointFloat(setMetricsBeans, addData3, datelength, startCDate);
                        axisPoints = getAxisPoints(pointFloat);
                        axisValues = getAxisValues();
                        List<Line> lines = getLines(null, axisPoints);
                        setLineChart(holder.line, lines, axisValues);
                    }
                }
            }
        }

        // The texts are filled after the charts, for every row index from 0 to 5.
        if (i >= 0 && i <= 5) {
            setContent(i, holder);
        }

        return view;
    }

    /**
     * X is the sample index, which is the day offset from the period start, and Y is the metric.
     * For example, {5.0, 0.0, 7.5} becomes (0,5), (1,0), (2,7.5).
     */
    private List<PointValue> getAxisPoints(ArrayList<Float> pointFloat) {
        List<PointValue> axisPoints = new ArrayList<>();
        for (int i = 0; i < pointFloat.size(); i++) {
            axisPoints.add(new PointValue(i, pointFloat.get(i)));
        }


        return axisPoints;
    }

    /**
     * Either argument may be null to skip that series, and the first is added before the second.
     * Both are drawn as smooth lines without point markers, fill or labels; only the colour
     * differs.
     */
    private List<Line> getLines(List<PointValue> axisPoints1, List<PointValue> axisPoints2) {

        List<Line> lines = new ArrayList<>();


        if (axisPoints1 != null) {
            Line line1 = new Line(axisPoints1).setColor(Color.parseColor("#e8eceb"));
            line1.setShape(ValueShape.CIRCLE);
            line1.setCubic(true); //是否为平滑曲线
            line1.setFilled(false);  //是否填充曲线的面积
            line1.setHasLabels(false);  //曲线的数据坐标是否加上备注
            line1.setHasLabelsOnlyForSelected(false); //点击数据坐标提示数据
            line1.setHasLines(true);  //是否用线显示。如果为false 则没有曲线只有点显示
            line1.setHasPoints(false); //是否显示圆点
            lines.add(line1);
        }

        if (axisPoints2 != null) {
            Line line = new Line(axisPoints2).setColor(Color.parseColor("#3274b0"));
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(true); //是否为平滑曲线
            line.setFilled(false);  //是否填充曲线的面积
            line.setHasLabels(false);  //曲线的数据坐标是否加上备注
            line.setHasLabelsOnlyForSelected(false); //点击数据坐标提示数据
            line.setHasLines(true);  //是否用线显示。如果为false 则没有曲线只有点显示
            line.setHasPoints(false); //是否显示圆点
            lines.add(line);
        }

        return lines;
    }


    /**
     * Replaces the chart's data with the given lines and a bottom x-axis carrying the supplied
     * labelled values. It also lets the user zoom horizontally up to 2x and scroll sideways inside
     * a scrolling container.
     */
    private void setLineChart(LineChartView chart_line, List<Line> lines, List<AxisValue> axisValues) {
        LineChartData lineData = new LineChartData();
        lineData.setLines(lines);

        Axis axisX = new Axis(); //X轴 //初始化坐标轴
        axisX.setAutoGenerated(true);
        axisX.setHasTiltedLabels(false);  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(0xFF000000);  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小 
        axisX.setValues(axisValues);
        axisX.setHasSeparationLine(true); //x轴分割线
        lineData.setAxisXBottom(axisX); //x轴在底部
        axisX.setHasLines(false);


        chart_line.setInteractive(true); //设置图表是可以交互的
        chart_line.setZoomType(ZoomType.HORIZONTAL);  // 缩放类型 水平

        chart_line.setMaxZoom((float) 2);//最大缩放 
        chart_line.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chart_line.setLineChartData(lineData);
        chart_line.setVisibility(View.VISIBLE);


    }

    /**
     * Builds one column per sample in order, each holding a single subcolumn in a fixed colour, so
     * column k is day k of the period.
     */
    private List<Column> getColumns(ArrayList<Float> pointFloat) {
        List<Column> subcolumns = new ArrayList<>();
        for (Float axisPoint : pointFloat) {
            List<SubcolumnValue> sunm = new ArrayList<>();
            sunm.add(new SubcolumnValue(axisPoint, Color.parseColor("#3274b0")));
            Column column = new Column(sunm);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);
            subcolumns.add(column);
        }
        return subcolumns;
    }

    private void setColumn(ColumnChartView chart_vu, List<Column> subcolumns, List<AxisValue> axisValues) {

        ColumnChartData columnData = new ColumnChartData(subcolumns);
        Axis axisX = new Axis(); //X轴 //初始化坐标轴
        axisX.setTextColor(0xFF000000);  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小 
        axisX.hasLines();
        // This later colour replaces the one set above, so the axis text takes R.color.black.
        axisX.setTextColor(context.getResources().getColor(R.color.black));
        axisX.setAutoGenerated(true);
        axisX.setHasSeparationLine(true); //x轴分割线
        // Column rows get the same two edge labels as the line rows for 2 and 3, from
        // getAxisValues.
        axisX.setValues(axisValues);
        columnData.setAxisXBottom(axisX);
        chart_vu.setColumnChartData(columnData);
    }

    /**
     * Reads only the current end day's entry. Row 0 puts the dollar value into travisText1; rows 1
     * to 5 put a title in travisText1 and the value in travisText2. Numbers show at most one
     * decimal under the default locale, so 12.345 shows as 12.3. travisText3 gets the change label
     * from getPercent.
     */
    private void setContent(int i, ViewHolder holder) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        TravisBean.SetMetricsBean setMetricsBeans = null;


        if (CurrentHashMap.containsKey(travisBean.getCurrent_end_date())) {
            setMetricsBeans = CurrentHashMap.get(travisBean.getCurrent_end_date());
        }

        if (setMetricsBeans != null) {
            if (i == 0) {
                double daily_earning = setMetricsBeans.getDaily_earning();
                String s = "$" + nf.format(daily_earning);
                holder.travisText1.setText(s);
                getPercent(i, holder.travisText3);
            }
            if (i == 1) {
                String s = setMetricsBeans.getTrip_count() + "";
                holder.travisText1.setText("Daily Trips");
                holder.travisText2.setText(s);
                getPercent(i, holder.travisText3);
            }
            if (i == 2) {
                nf.format(setMetricsBeans.getDollar_per_mile());
                String s = "$" + nf.format(setMetricsBeans.getDollar_per_mile());
                holder.travisText1.setText("Dollar Per Mile");
                holder.travisText2.setText(s);
                getPercent(i, holder.travisText3);
            }
            if (i == 3) {
                String s = nf.format(setMetricsBeans.getMileage_efficiency()) + "%";
                holder.travisText1.setText("Mileage Efficiency");
                holder.travisText2.setText(s);
                getPercent(i, holder.travisText3);
            }
            if (i == 4) {
                String s = "$" + nf.format(setMetricsBeans.getHourly_rate());
                holder.travisText1.setText("Hourly Rate");
                holder.travisText2.setText(s);
                getPercent(i, holder.travisText3);
            }
            if (i == 5) {
                String s = nf.format(setMetricsBeans.getSurging_index()) + "%";
                holder.travisText1.setText("Surging Index");
                holder.travisText2.setText(s);
                getPercent(i, holder.travisText3);
            }
        } else {
            if (i == 1) {
                holder.travisText1.setText("Daily Trips");
            }
            if (i == 2) {
                holder.travisText1.setText("Dollar Per Mile");
            }
            if (i == 3) {
                holder.travisText1.setText("Mileage Efficiency");
            }
            if (i == 4) {
                holder.travisText1.setText("Hourly Rate");
            }
            if (i == 5) {
                holder.travisText1.setText("Surging Index");
            }
        }
    }

    /**
     * Compares the current end day with the same weekday seven days earlier, looking both up in
     * the current-period map and the earlier day also in the last-period map. If either day is
     * missing, the label is left untouched. With a=120 and b=100 it shows a green ▲20%; with a=80
     * and b=100 it shows a red ▼20%. No change, or a zero base, shows "--" without a percent sign.
     * Equal values count as a rise and get the green arrow.
     */
    private void getPercent(int i, TextView labelView) {

        // 当前日期
        Date date = null;
        try {
            date = sdf.parse(travisBean.getCurrent_end_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // same day one week earlier
        String data = sdf.format(getAddtDay(date, -7));
        TravisBean.SetMetricsBean setMetricsBeans = null;
        TravisBean.SetMetricsBean setMetrics = null;
        // The end day is looked up only in the current period. The day a week earlier tries the
        // current period first and then the last period, since it may fall before the current
        // start.
        if (CurrentHashMap.containsKey(travisBean.getCurrent_end_date())) {
            setMetricsBeans = CurrentHashMap.get(travisBean.getCurrent_end_date());
        }
        if (CurrentHashMap.containsKey(data)) {
            setMetrics = CurrentHashMap.get(data);
        } else if (stringHashMap.containsKey(data)) {
            setMetrics = stringHashMap.get(data);
        }


        float a = 0;
        float b = 0;

        if (setMetricsBeans != null && setMetrics != null) {
            if (i == 0) {
                a = (float) setMetricsBeans.getDaily_earning();
                b = (float) setMetrics.getDaily_earning();
            }
            if (i == 1) {
                a = setMetricsBeans.getTrip_count();
                b = setMetrics.getTrip_count();
            }
            if (i == 2) {
                a = (float) setMetricsBeans.getDollar_per_mile();
                b = (float) setMetrics.getDollar_per_mile();
            }
            if (i == 3) {
                a = (float) setMetricsBeans.getMileage_efficiency();
                b = (float) setMetrics.getMileage_efficiency();
            }
            if (i == 4) {
                a = (float) setMetricsBeans.getHourly_rate();
                b = (float) setMetrics.getHourly_rate();
            }
            if (i == 5) {
                a = (float) setMetricsBeans.getSurging_index();
                b = (float) setMetrics.getSurging_index();
            }
            float decimal = a - b;
            String arrow;
            if (decimal >= 0) {
                labelView.setTextColor(Color.parseColor("#4CAF50"));
                arrow = "▲";
            } else {
                labelView.setTextColor(Color.parseColor("#F44336"));
                arrow = "▼";
            }
            decimal = Math.abs(decimal);
            NumberFormat nf = NumberFormat.getInstance();
            String hasPre;
            if (decimal == 0 || b == 0) {
                hasPre = "--";
            } else {
                nf.setMaximumFractionDigits(1);
                // The result has one decimal at most: a=4 and b=3 gives 33.3.
                hasPre = nf.format((decimal / b) * 100);
            }
            String concat = arrow.concat(hasPre);
            if (!hasPre.equals("--")) {
                concat = concat.concat("%");
            }
            labelView.setText(concat);
        }

    }


    /**
     * Moves a date by i calendar days in the default time zone; a negative i goes back. Month and
     * year boundaries are handled by Calendar, so 2020-03-01 with -7 gives 2020-02-23.
     */
    public Date getAddtDay(Date data, int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.add(Calendar.DATE, i);
        return calendar.getTime();
    }

    // 两个日期相差的天数
    public int differentDays(Date date1, Date date2) {
        // Counts days from date1 to date2 by day of year, ignoring the time of day. Within one
        // year it returns day2 - day1. Across years it adds 365 or 366 for each year from year1 up
        // to year2 - 1, so 2019-12-30 to 2020-01-02 gives 365 + (2 - 364) = 3.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        // If date2's year is earlier than date1's, the loop adds nothing and only the day-of-year
        // difference is returned.
        if (year1 != year2) //不同年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Leap years are those divisible by 4 but not by 100, or divisible by 400, so 2000
                // adds 366 and 1900 adds 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) //闰年
                {
                    timeDistance += 366;
                } else //不是闰年
                {
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2 - day1);
        } else //同一年
        {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    /**
     * Returns datelength+1 values in day order, one per day from startDate. For each day it scans
     * the list for the first entry whose day string matches and takes the metric through addData,
     * or adds 0 when none matches. A negative datelength gives an empty list.
     */
    public ArrayList<Float> getPointFloat(List<TravisBean.SetMetricsBean> lastSetMetricsBeans, addData addData, int datelength, Date startDate) {
        // 临时存储数据 如果没有数据 自动添0
        ArrayList<Float> pointFloat = new ArrayList<>();
        for (int j = 0; j <= datelength; j++) {
            Date data = getAddtDay(startDate, j);
            String datastr = sdf.format(data);
            boolean hasdata = false;
            for (TravisBean.SetMetricsBean lastSetMetricsBean : lastSetMetricsBeans) {
                if (lastSetMetricsBean.getDay().equals(datastr)) {
                    pointFloat.add(addData.getDataPoint(lastSetMetricsBean));
                    hasdata = true;
                    break;
                }
            }
            if (!hasdata)
                pointFloat.add(0f);
        }
        return pointFloat;
    }


    /**
     * Places only two labels: the current start date at x=1 and the current end date at
     * x=datelength-2, so datelength 29 puts them at 1 and 27. If either date fails to parse, no
     * label is added. It uses local formatters instead of the fields.
     */
    private List<AxisValue> getAxis1() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfo = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

        List<AxisValue> axisValues = new ArrayList<>();
        AxisValue value;

        Date startDate;
        Date endDate;
        try {
            startDate = sdf.parse(travisBean.getCurrent_start_date());
            endDate = sdf.parse(travisBean.getCurrent_end_date());
            value = new AxisValue(1);//设置哪个点需要显示horizontal labels
            value.setLabel(sdfo.format(startDate).toCharArray());//标签
            axisValues.add(value);

            value = new AxisValue(datelength - 2);//设置哪个点需要显示horizontal labels
            value.setLabel(sdfo.format(endDate).toCharArray());//标签
            axisValues.add(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return axisValues;

    }

    //设置X轴的刻度
    @NonNull
    private List<AxisValue> getAxisValues() {

        // Works like getAxis1 but one step further in at each end: labels go at x=2 and
        // x=datelength-3, so datelength 29 gives 2 and 26. The list is empty if either date fails
        // to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfo = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

        List<AxisValue> list = new ArrayList<>();
        AxisValue value;

        Date startDate;
        Date endDate;
        try {
            startDate = sdf.parse(travisBean.getCurrent_start_date());
            endDate = sdf.parse(travisBean.getCurrent_end_date());
            value = new AxisValue(2);//设置哪个点需要显示horizontal labels
            value.setLabel(sdfo.format(startDate));//标签
            list.add(value);

            value = new AxisValue(datelength - 3);//设置哪个点需要显示horizontal labels
            value.setLabel(sdfo.format(endDate));//标签
            list.add(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return list;


    }

    /**
     * Keys each entry by its day string, and for a repeated day the later entry replaces the
     * earlier one. A null or empty list gives an empty map, so every lookup misses.
     */
    private HashMap<String, TravisBean.SetMetricsBean> listToMap(List<TravisBean.SetMetricsBean> list) {
        HashMap<String, TravisBean.SetMetricsBean> hashMap = new HashMap<String, TravisBean.SetMetricsBean>();
        if (list == null || list.size() <= 0) {
            return hashMap;
        }
        for (TravisBean.SetMetricsBean bean : list) {
            hashMap.put(bean.getDay(), bean);
        }
        return hashMap;
    }

    /**
     * Picks which metric of a day's entry a chart plots; getView supplies one per row.
     */
    public interface addData {
        float getDataPoint(TravisBean.SetMetricsBean setMetricsBean);
    }

    /**
     * ButterKnife.bind fills these fields through TravisAdapter$ViewHolder_ViewBinding, which
     * throws if the row view lacks any of the five ids.
     */
    static class ViewHolder {
        @BindView(R.id.travis_text1)
        TextView travisText1;
        @BindView(R.id.travis_text2)
        TextView travisText2;
        @BindView(R.id.travis_text3)
        TextView travisText3;
        @BindView(R.id.line)
        MyLineView line;
        @BindView(R.id.column)
        MyColumnView column;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
