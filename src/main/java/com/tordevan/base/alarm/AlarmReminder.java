/*
 * Schedules one-shot wake-up alarms with AlarmManager that fire a broadcast to OneShotAlarm, and
 * keeps the scheduled alarms in a shared-preference file so they can be re-armed later. setAlarm
 * arms an alarm and registers it with the singleton AlarmReminderManager, whose add and remove
 * rewrite the whole stored list through AlarmConfig; cancelAlarm undoes both steps.
 * loadConfigAlarms reads the stored entries back and calls setAlarm on each one, which puts it
 * back in the in-memory list and rewrites the file.
 */
package com.tordevan.base.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReminder {
	private int mAlarmId;
	/**
	 * Trigger time in epoch milliseconds as given to setAlarm; it is also the value written to the
	 * store.
	 */
	private long mTime; //.getTimeInMillis()
	/**
	 * Stays null until one of the setAlarm methods arms an alarm; cancelAlarm hands it to
	 * AlarmManager.cancel.
	 */
	private PendingIntent mSender = null;
	
	public static class AlarmReminderManager{
		private  static AlarmReminderManager mInstance = null;
		/**
		 * Static, so the restore in loadConfigAlarms runs at most once per process no matter how
		 * often it is called.
		 */
		private  static boolean mConfigWasLoaded = false;
		private  List<AlarmReminder> mAlarmList = null;
		private  AlarmConfig mConfig;
		private AlarmReminderManager(){
			mAlarmList = new ArrayList<AlarmReminder>();
			mConfig = new AlarmConfig();
		}
		public static  AlarmReminderManager getInstance(){
			if(null == mInstance){
				mInstance = new AlarmReminderManager();
			}
			return mInstance;
		}
		/**
		 * Linear scan that returns the first alarm with a matching id, or null when none matches.
		 */
		public AlarmReminder findAlarm(int alarmId){
			AlarmReminder result = null;
			for(int index = 0 ; index < mAlarmList.size() ; index ++){
				AlarmReminder reminder = mAlarmList.get(index);
				if(reminder.mAlarmId == alarmId){
					result = reminder;
					break;
				}
			}
			return result;
		}
		/**
		 * Both add and remove rewrite the entire stored list; remove matches by equals, which
		 * AlarmReminder does not override, so only the same object is removed.
		 */
		public void add(Context ctx,AlarmReminder alarm){
			mAlarmList.add(alarm);
			saveConfigAlarms(ctx);
		}
		public void remove(Context ctx,AlarmReminder alarm){
			mAlarmList.remove(alarm);
			saveConfigAlarms(ctx);
		}
		/**
		 * Returns 0 when it restored the store and 1 when a restore already ran. Stored alarms
		 * whose time has passed are not re-armed, because setAlarm returns 1 for them without
		 * adding them.
		 */
		public int loadConfigAlarms(Context ctx){
			int result = 1;
			if(!mConfigWasLoaded){
				int count = mConfig.getCount(ctx);
				// read all stored alarms first, since setAlarm rewrites the stored config
				List<AlarmReminder> storedAlarms = new ArrayList<AlarmReminder>();
				for(int index = 0 ; index < count ; index ++){
					// Stored entries are numbered from 1, so position index is read as index+1.
					storedAlarms.add(mConfig.getAlarm(ctx, index+1));
				}
				for(int index = 0 ; index < storedAlarms.size() ; index ++){
					AlarmReminder alarm = storedAlarms.get(index);
					// Each successful setAlarm adds the alarm to mAlarmList and rewrites the
					// store, which is why the entries were copied out first.
					alarm.setAlarm(ctx, alarm.mTime,alarm.mAlarmId);
				}
				result = 0;
				mConfigWasLoaded = true;
			}
			return result;
		}
		/**
		 * Clears the file and then writes the entries again, numbered 1..n in list order, so the
		 * stored count equals the list size.
		 */
		private int saveConfigAlarms(Context ctx){
			mConfig.clearAll(ctx);
			for(int index= 0 ; index < mAlarmList.size() ; index ++){
				AlarmReminder alarm = mAlarmList.get(index);
				mConfig.add(ctx, alarm);
			}
			return 0;
		}
		
		public class AlarmConfig{
			private  static final String mFileName = "AlarmReminder";
			private  static final String KEY_OF_COUNT = "alarm_count";
			private  static final String ALARM_ID_KEY = "alarm_%d_id";
			private  static final String ALARM_TIME_KEY = "alarm_%d_time";
			/**
			 * Appends at position count+1: with a stored count of 2 the alarm is written under
			 * alarm_3_id and alarm_3_time and the count becomes 3.
			 */
			public void add(Context ctx,AlarmReminder alarm){
				//count ++
				int countPromotion = getCount(ctx);
				countPromotion ++;
				GlobalInfo.getInstance().setSharePreference(ctx, mFileName, KEY_OF_COUNT, String.valueOf(countPromotion));
				
				//alarm_id
				String keyOfId = String.format(ALARM_ID_KEY, countPromotion);
				String valueOfId = String.valueOf(alarm.mAlarmId);
				GlobalInfo.getInstance().setSharePreference(ctx, mFileName, keyOfId, valueOfId);
				
				//alarm_time
				String keyOfTime = String.format(ALARM_TIME_KEY,countPromotion);
				String valueOfTime = String.valueOf(alarm.mTime);
				GlobalInfo.getInstance().setSharePreference(ctx, mFileName, keyOfTime, valueOfTime);
			}
			public void clearAll(Context ctx){
				GlobalInfo.getInstance().clearSharePreference(ctx,mFileName);
			}
			public int getCount(Context ctx){
				String countValue = GlobalInfo.getInstance().getSharePreference(ctx, mFileName, KEY_OF_COUNT);
				// An empty stored count reads as zero.
				if(0 == countValue.length()){
					countValue = "0";
				}
				int count = Integer.parseInt(countValue);
				return count;
			}
			/**
			 * Index is 1-based; anything outside 1..count gives null. A missing or non-numeric id
			 * or time throws NumberFormatException from the parse calls.
			 */
			public AlarmReminder getAlarm(Context ctx,int index){
				AlarmReminder alarm;
				if(index > getCount(ctx) || index< 1)
					alarm = null;
				else{
					alarm = new AlarmReminder();
					String keyOfId = String.format(ALARM_ID_KEY, index);
					String valueOfId = GlobalInfo.getInstance().getSharePreference(ctx, mFileName, keyOfId);
					alarm.mAlarmId = Integer.parseInt(valueOfId);
					String keyOfTime = String.format(ALARM_TIME_KEY, index);
					alarm.mTime = Long.parseLong(
							GlobalInfo.getInstance().getSharePreference(ctx,mFileName, keyOfTime));
				}
				return alarm;
			}
		}	
	}
	/**
	 * Touching the manager here only makes sure the singleton exists.
	 */
	public AlarmReminder(){
		AlarmReminderManager.getInstance();
	}
	/**
	 * The id and time are recorded even when the time has already passed; in that case it returns
	 * 1 and schedules nothing, otherwise it returns 0. The alarm id is both the extra and the
	 * PendingIntent request code, so two alarms with the same id share one PendingIntent.
	 */
	public int setAlarm(Context ctx,long timeOfCalender,int alarmId ){
		int result = 0;
		mAlarmId = alarmId;
		mTime = timeOfCalender;
		if(System.currentTimeMillis() > timeOfCalender){
			result =1;
		}else{
			Intent intent = new Intent(ctx,OneShotAlarm.class);
	      intent.putExtra("Promotion", alarmId);
	      mSender = PendingIntent.getBroadcast(ctx, alarmId, intent, 0);
	        Calendar calendarTemp = Calendar.getInstance(); 
	        calendarTemp.setTimeInMillis(timeOfCalender);
	        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);  
	        am.set(AlarmManager.RTC_WAKEUP, calendarTemp.getTimeInMillis(), mSender);
	        Debuger.printfLog("a alarm is set...");
	        // Registering here makes the manager rewrite the stored list to include this alarm.
	        AlarmReminder.AlarmReminderManager.getInstance().add(ctx, this);
		}
		return result;
		
	}
	
	/**
	 * Returns the current time plus 240 seconds, that is, four minutes from now.
	 */
	public Calendar getTestTimeOfCalender(){
        Calendar calendarTemp = Calendar.getInstance(); 
        calendarTemp.setTimeInMillis(System.currentTimeMillis());
         calendarTemp.add(Calendar.SECOND, 240);
        return calendarTemp;
	}
	
	/**
	 * Arms a fixed alarm 15 seconds from now with request code 0 and no extra; it changes neither
	 * mAlarmId nor mTime and is not added to the manager or the store.
	 */
	public int setAlarm(Context ctx ){
		Intent intent = new Intent(ctx,OneShotAlarm.class);
        mSender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        Calendar calendarTemp = Calendar.getInstance(); 
        calendarTemp.setTimeInMillis(System.currentTimeMillis());
         calendarTemp.add(Calendar.SECOND, 15); 
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);  
        am.set(AlarmManager.RTC_WAKEUP, calendarTemp.getTimeInMillis(), mSender);
        Debuger.printfLog("the alarm is set...");
        return 0;
	}
    /**
     * Cancels the PendingIntent from the last setAlarm, then removes this object from the manager,
     * which rewrites the store.
     */
    public int cancelAlarm(Context ctx){
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);  
        am.cancel(mSender);
        AlarmReminder.AlarmReminderManager.getInstance().remove(ctx, this);
        return 0;
	}

}
