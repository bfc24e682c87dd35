// Stand-in for Google Play services' HistoryApi (play-services-fitness, not served): only the
// members this project calls, plus recordSteps, through which a run or a test plays the device's
// step counter.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryApi {
    /** Each entry is {time in ms, steps}. */
    private static final List<long[]> stepHistory = new ArrayList<>();

    /** Records steps taken at timeMillis (e.g. System.currentTimeMillis()). */
    public static synchronized void recordSteps(long timeMillis, int steps) {
        stepHistory.add(new long[]{timeMillis, steps});
    }

    /** Called by DataLayerStore.reset. */
    public static synchronized void clearSteps() {
        stepHistory.clear();
    }

    /** Steps recorded between today's local midnight and the next. */
    private static synchronized int stepsToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();
        int total = 0;
        for (long[] entry : stepHistory) {
            if (entry[0] >= start && entry[0] < end) {
                total += (int) entry[1];
            }
        }
        return total;
    }

    /**
     * Today's step total as one data point; an empty data set when no steps were recorded today.
     * The data type is not looked at: steps are the only one here.
     */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DailyTotalResult(Status.NOT_CONNECTED, new DataSet()));
        }
        DataSet total = new DataSet();
        int steps = stepsToday();
        if (steps > 0) {
            total.addSteps(steps);
        }
        return new PendingResult<>(new DailyTotalResult(Status.SUCCESS, total));
    }
}
