package com.velvinix.wifi;

import com.core.net.model.GatewayCache;
import com.core.net.model.TimerTask;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds a timer to the current gateway on the edit screen's form. The gateway answers with the
 * stored timer and its new id, which is appended to TimerTaskListActivity.timerTasks.
 */
public class TimerTaskAddActivity extends TimerTaskEditActivity {

    /**
     * A new timer: no weekday chosen, command open, and the current time (kept in UTC like every
     * stored timer).
     */
    @Override
    protected TimerTask loadTimerTask() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimerTask timerTask = new TimerTask();
        timerTask.setCmd(1);
        timerTask.setHours(utc.get(Calendar.HOUR_OF_DAY));
        timerTask.setMinutes(utc.get(Calendar.MINUTE));
        return timerTask;
    }

    @Override
    protected byte[] buildSend(short mySendNum, TimerTask timerTask) {
        return TimerTask.addTimer(mySendNum, GatewayCache.getInstance().getCurrentGateway(), timerTask);
    }

    @Override
    protected void saved(Object result, TimerTask timerTask) {
        TimerTaskListActivity.timerTasks.add((TimerTask) result);
    }
}
