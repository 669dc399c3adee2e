package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public enum PushManager {
    INSTANCE;
    // 싱글톤으로 선언
    private AppActivity m_context;

    /**
     * Must run before cancelPush, which uses the stored activity as its context.
     */
    public void init(final AppActivity context){
        //실행 컨텍스트 저장
        m_context = context;
    }

    public void cancelPush(){
        Log.d("BrimeMex", "cancelPush!!!");
        // Clearing the flag makes PushReceiver skip an alarm that still fires.
        SharedPreferences prefs = m_context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("push", false);
        ed.apply();

        //알람이 있을 경우 기지정한 알람 취소
        AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(m_context, PushReceiver.class);
        // Same target class and request code as registPush. Alarm matching ignores extras, so this
        // cancels that alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(m_context, 0, intent, 0);
        alarmManager.cancel(pIntent);

    }

    public void registPush(Context context, String title, String message, long remainTime) {
        Log.d("BrimeMex", "registPush!!!");

        SharedPreferences prefs = context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("push", true);
        ed.apply();
        //-1일 경우 서버간 에너지 보상 딜레이가 값이 다를수 있으니 명시적으로 3시간 지정
        if(remainTime == -1) remainTime = 3 * 3600L;
        long currTime       = System.currentTimeMillis(); //현재시간
        // remainTime is in seconds. For example, 3600 at 21:30 gives 22:30, which the check below
        // moves to 09:00 tomorrow.
        long pushTime         = (remainTime * 1000L) + currTime; //에너지 보상시간
        Calendar time22     = Calendar.getInstance(); //오후 10시
        time22.setTimeInMillis(pushTime - 9 * AlarmManager.INTERVAL_HOUR); // the day whose night holds pushTime
        time22.set(Calendar.HOUR_OF_DAY, 22);
        time22.set(Calendar.MINUTE, 0);

        Calendar next9      = Calendar.getInstance(); //다음날 오전 9시
        next9.setTimeInMillis(pushTime - 9 * AlarmManager.INTERVAL_HOUR);
        next9.add(Calendar.DATE, 1);
        next9.set(Calendar.HOUR_OF_DAY, 9);
        next9.set(Calendar.MINUTE, 0);

        //만약 에너지 보상시간이 오후 10시 이후~다음날 오전 9시 사이일 경우 예약시간을 다음날 오전 9시로 설정
        if(pushTime >= time22.getTimeInMillis() && pushTime < next9.getTimeInMillis()) pushTime = next9.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);

        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A matching PendingIntent replaces the earlier alarm, so only one push is ever pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime, pIntent);    //알람 설정
    }
}
