/*
 * Shows the stored user name, today's calories and distance, and a seven-day line chart of both.
 * onViewCreated wires the about and settings dialogs. onActivityCreated labels the chart's days,
 * fixes absoluteDate and observes walk statistics from six days back; each emission rebuilds the
 * chart and the totals. settingsListener writes new height and weight to Firestore and, only when
 * that succeeds, copies them into the "userData" preferences the settings dialog is filled from.
 * absoluteDate must be set before the observer fires, because buildChart and fillTextFields both
 * measure against it.
 */
package com.example.drawingmap.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.drawingmap.MyDate;
import com.example.drawingmap.MyPreferences;
import com.example.drawingmap.R;
import com.example.drawingmap.Room.Models.WalkStatistics;
import com.example.drawingmap.Room.MyViewModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {
    /**
     * Number of days shown; chart slots run from 0 to 6, with today in slot 6.
     */
    private final int arrayLength = 7;
    private TextView caloriesView;
    private TextView distanceView;
    private LineChart activityChart;
    private DialogFragment settingsFragment;
    /**
     * Today's day number from MyDate, compared with WalkStatistics dates; buildChart treats the
     * difference as a count of days.
     */
    private long absoluteDate;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retains this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        TextView name = view.findViewById(R.id.home_nickname);

        caloriesView = view.findViewById(R.id.home_calories);
        distanceView = view.findViewById(R.id.home_distance);
        activityChart = view.findViewById(R.id.activity_chart);

        ImageView btn = view.findViewById(R.id.about_btn_menu);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.credentialst_title);
                builder.setIcon(R.drawable.ic_logo);
                builder.setMessage(R.string.credentials);
                builder.setPositiveButton(R.string.confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // "userData" is the same file saveChanges writes the new height and
        // weight to.
        final MyPreferences prefs = new MyPreferences(
                view.getContext().getSharedPreferences("userData", Context.MODE_PRIVATE));
        name.setText(prefs.getUserName());

        ImageView settingsBtn = view.findViewById(R.id.settings_btn_menu);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height and weight are read from preferences on each click, so the dialog opens
                // with the values last saved by saveChanges.
                settingsFragment = new SettingsFragment(settingsListener,
                        prefs.getUserHeight(), prefs.getUserWeight());
                settingsFragment.show(getParentFragmentManager(), "settings_dialog");
            }
        });
    }

    SettingsFragment.OnChangesComplete settingsListener = new SettingsFragment.OnChangesComplete() {
        @Override
        public void saveChanges(int weight, int height) {
            // With no signed-in user, nothing is sent and the connection warning toast is shown.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Taken now: the answer may come after the user has left this screen.
            final Context context = requireContext().getApplicationContext();
            if(user != null) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                Map<String, Object> data = new HashMap<>();
                data.put("height", height);
                data.put("weight", weight);
                db.collection("users")
                        .document(user.getUid())
                        .update(data)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()) {
                                    Toast.makeText(context,
                                            R.string.succesfully_saved, Toast.LENGTH_SHORT).show();
                                    MyPreferences prefs = new MyPreferences(
                                            context.getSharedPreferences("userData", Context.MODE_PRIVATE));
                                    prefs.setUserHeight(height);
                                    prefs.setUserWeight(weight);
                                }
                                else {
                                    Toast.makeText(context,
                                                R.string.havent_internet_warning, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
            else {
                // getContext is enough here because this toast is shown synchronously, not from an
                // async callback.
                Toast.makeText(getContext(),
                        R.string.havent_internet_warning, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Calendar calendar = GregorianCalendar.getInstance();
        // Only the day of the month is needed; customiseChart counts back from it to label the
        // seven slots.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        customiseChart(today);

        absoluteDate = MyDate.getAbsoluteDate();
        MyViewModel model = ViewModelProviders.of(this).get(MyViewModel.class);

        // Asks for statistics from absoluteDate - 6. For example, when today is 100 this is 94,
        // which buildChart puts in slot 0.
        model.getWalkRep().getAfterDate(absoluteDate - (arrayLength-1))
                .observe(getViewLifecycleOwner(), new Observer<List<WalkStatistics>>() {
            @Override
            public void onChanged(List<WalkStatistics> walkStatistics) {
                // A null list leaves the previous chart and totals in place.
                if(walkStatistics != null) {
                    buildChart(walkStatistics);
                    fillTextFields(walkStatistics);
                }
            }
        });
    }

    /**
     * Adds up only the entries dated today, so several walks on one day are summed.
     */
    private void fillTextFields(List<WalkStatistics> walkStatistics) {
        int totalCalories = 0;
        double totalDistance = 0;
        for(WalkStatistics stat : walkStatistics) {
            if(stat.getDate() == absoluteDate) {
                Log.i("LOAD STATISTICS", String.valueOf(stat.getWayLength()));
                totalDistance += stat.getWayLength();
                totalCalories += stat.getBurnedCalories();
            }
        }
        DecimalFormat df = new DecimalFormat("###.##");
        // totalCalories is an int, so this divides with integer division: 2500 shows as "2".
        // Distance divides as a double, so 2500 shows as "2.5".
        caloriesView.setText(df.format(totalCalories/1000));
        distanceView.setText(df.format(totalDistance/1000.0));
    }

    /**
     * Buckets the observed entries into seven day slots, then builds two line datasets from them.
     */
    private void buildChart(List<WalkStatistics> walkStatistics) {
        int[] distanceArray = new int[arrayLength];
        int[] caloriesArray = new int[arrayLength];

        for(WalkStatistics stat : walkStatistics) {
            // The loop ends at the first entry dated after today, and the rest of the list is not
            // read.
            if(stat.getDate() > absoluteDate) break;
            // Today is the last slot, older days go to the left
            int arrayIndex = (arrayLength -1) -
                    (int)(absoluteDate - stat.getDate());
            // For example, with absoluteDate 100, an entry dated 98 goes to slot 6 - 2 = 4.
            // Entries on the same day add up in one slot.
            distanceArray[arrayIndex] += stat.getWayLength();
            // Each entry is divided by 1000 before it is added, so the remainder of every entry is
            // dropped separately.
            caloriesArray[arrayIndex] += stat.getBurnedCalories()/1000;
            Log.i("STATS", String.valueOf(stat.getWayLength()
                    + " " + stat.getBurnedCalories()));
        }
        Log.i("STATS_ARRAY", Arrays.toString(distanceArray));

        ArrayList<Entry> distanceList = new ArrayList<>();
        ArrayList<Entry> caloriesList = new ArrayList<>();

        for (int i = 0; i < distanceArray.length; ++i) {
            distanceList.add(new Entry(i, distanceArray[i]));
            caloriesList.add(new Entry(i, caloriesArray[i]));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ValueFormatter distanceFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // Days with no distance get no label, which keeps empty points unlabelled.
                if(entry.getY() == 0) return "";
                String value = String.valueOf(entry.getY());
                // Strips the last two characters of the float text, so a whole value such as
                // "120.0" becomes "120". The slots hold ints, so Y is always whole.
                value = value.substring(0, value.length() - 2);
                return value + getString(R.string.metres_short);
            }
        };

        ValueFormatter caloriesFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // Calorie values below 2 are left unlabelled as well as zeros.
                if(entry.getY() < 2) return "";
                String value = String.valueOf(entry.getY());
                value = value.substring(0, value.length() - 2);
                return value + getString(R.string.calories_short);
            }
        };

        // Calories go in at index 0 and distance at index 1. The distance line is given a thicker
        // stroke and larger circles.
        dataSets.add(0, collectLineData(caloriesList,
                R.color.secondChartColor, 3,
                6, getString(R.string.graph_legend_calories),
                caloriesFormatter));
        dataSets.add(1, collectLineData(distanceList,
                R.color.firstChartColor, 4,
                8, getString(R.string.graph_legend_distance),
                distanceFormatter));

        LineData data = new LineData(dataSets);
        activityChart.setData(data);
        activityChart.invalidate();
        // Fixed pixel margins leave room above the chart for the top-centred legend.
        activityChart.setViewPortOffsets(70, 100, 70, 50);
    }

    /**
     * Shared styling for both lines. Only colour, widths, legend name and label formatter differ,
     * and all lines are plotted against the left axis.
     */
    private LineDataSet collectLineData(ArrayList<Entry> values, int color,
                                        int lineWidth, int circleRadius,
                                        String legendName, ValueFormatter formatter)
    {
        LineDataSet line = new LineDataSet(values, legendName);
        line.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        line.setValueFormatter(formatter);
        line.setValueTextSize(12);
        line.setValueTextColor(getResources()
                .getColor(R.color.colorTextUnfocused));

        line.setAxisDependency(
                YAxis.AxisDependency.LEFT);
        line.setLineWidth(lineWidth);
        line.setCircleRadius(circleRadius);
        line.setCircleHoleRadius(3);
        line.setCircleColor(getResources().getColor(color));
        line.setColor(getResources().getColor(color));
        return line;
    }

    /**
     * Hides both Y axes and the grid, then labels the seven X slots with days of the month ending
     * at todayNumber.
     */
    private void customiseChart(final int todayNumber)
    {
        YAxis leftAxis = activityChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = activityChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);

        XAxis xAxis = activityChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1f);

        activityChart.setDescription(null);
        Legend legend = activityChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        final String[] dayLabels = new String[arrayLength];

        // Day-of-month labels counting back from today, wrapping into the previous month
        int dayNumber = todayNumber;
        // Fills labels from the last slot backwards. When today is 3, slots 6 to 4 get 3, 2 and 1.
        // The count then reaches 0 and restarts at the previous month's last day, for example 30,
        // 29, 28, 27.
        for(int i = dayLabels.length - 1; i >= 0; --i) {
            if(dayNumber == 0) {
                // Month - 1 in January is -1, and the lenient GregorianCalendar rolls it to
                // December of the previous year.
                Calendar calendar = new GregorianCalendar();
                calendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) - 1, 1);
                dayNumber = calendar.getActualMaximum(Calendar.DATE);
            }
            dayLabels[i] = String.valueOf(dayNumber--);
        }

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Granularity 1 keeps axis values on the whole slots 0 to 6, so the cast indexes
                // dayLabels directly.
                return dayLabels[(int) value];
            }
        };

        activityChart.getXAxis().setValueFormatter(formatter);
        activityChart.getLegend().setTextSize(14);
    }
}
