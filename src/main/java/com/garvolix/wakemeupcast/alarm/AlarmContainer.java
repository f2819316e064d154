/*
 * Holds one alarm's settings: target media route, video, time of day, weekday flags, snooze
 * length, playlist choice and wake-up options. getNextAlarmTime picks a weekday with
 * obtainNextDayToAlarm, then obtainAlarmDate turns that weekday and the stored hour and minute
 * into a concrete date, reading the clock each time. AlarmController writes the container to bytes
 * with writeToParcel and schedules it with mAlarmIdentifier as the request code, and AlarmReceiver
 * rebuilds it with CREATOR, so the write order and read order must stay the same.
 * IntIdentGenerator supplies the identifier for new alarms.
 */
package com.garvolix.wakemeupcast.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolix.wakemeupcast.cast.MediaRouteContainer;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AlarmContainer implements Parcelable {

	public MediaRouteContainer mRouteContainer;

	public VimeoVideoContainer mVimeoVideoContainer;

	public boolean mAlarmEnabled;

	public boolean mUsesPlaylist;

	public boolean mPlaylistRandomPlay;

	/**
	 * AlarmController uses this value as the request code of the pending broadcast, so two alarms
	 * with the same value replace or cancel each other.
	 */
	public int mAlarmIdentifier; // this has to be unique
	/**
	 * The hour is on the 24-hour clock, since it is applied with Calendar.HOUR_OF_DAY.
	 */
	public int mAlarmHour, mAlarmMinutes;

	/**
	 * Stays 0 unless the constructor is asked for the global snooze time, which currently gives
	 * -1.
	 */
	public int mSnoozeTimeInMinutes;

	public int mPlaylistContainerUID;

	/**
	 * Only carried through the parcel; nothing in this class assigns or reads it.
	 */
	public Date mAlarmTime;

	public String mName;

	/**
	 * Read by obtainNextDayToAlarm; when all are false the alarm falls on Monday.
	 */
	public boolean mMondayDefined, mTuesdayDefined, mWednesdayDefined,
			mThursdayDefined, mFridayDefined, mSaturdayDefined,
			mSundayDefined;

	public boolean mQRWakeup;

	public boolean mVibrate;

	/**
	 * CREATOR passes false for both flags, so rebuilding from a parcel neither makes a new
	 * identifier nor overwrites fields before they are read back.
	 */
	public AlarmContainer(boolean createUID, boolean useGlobalSnoozeTime) {

		if (createUID)
			this.mAlarmIdentifier = generateUniqueInt();

		if(useGlobalSnoozeTime)
			this.mSnoozeTimeInMinutes=getSnoozeTime();

	}

	private int generateUniqueInt() {
		int rInt = IntIdentGenerator.generateUniqueId();

		return rInt;
	}

	/**
	 * retrieves the next alarm time for this alarm Used to reschedule the
	 * alarm.
	 */
	public Date getNextAlarmTime() {

		// Each call reads the current time, so two calls around the alarm minute can return dates
		// a week apart.
		Date result = obtainAlarmDate(obtainNextDayToAlarm(), mAlarmHour,
				mAlarmMinutes);

		return result;
	}

	public Date getAlarmTime() {
		return obtainAlarmDate(obtainNextDayToAlarm(), mAlarmHour, mAlarmMinutes);
	}

	/**
	 * retrieves the alarm time for given int day
	 * 
	 * @param alarmWeekday
	 *            is int here Calendar.something.(eg. Calendar.MONDAY)
	 */
	public Date obtainAlarmDate(int alarmWeekday,int alarmHour,int alarmMinute) {

		// The current time and the result start as separate instances because the result is moved
		// forward while the current day is still needed for comparison.
		Calendar mNowcalendar = Calendar.getInstance();

		Calendar result = Calendar.getInstance();

		int currentdayofweek = mNowcalendar.get(Calendar.DAY_OF_WEEK);

		// for example current day is Sunday &
		// the next alarm should happen at the Tuesday.
		if (currentdayofweek != alarmWeekday) {
			// Steps one day at a time until the weekday matches, at most six steps: from Sunday to
			// Tuesday adds two days.
			while (result.get(Calendar.DAY_OF_WEEK) != alarmWeekday) {
				result.add(Calendar.DATE, 1);
			}
		} else {
			// if the alarm has expired already, then set for next week
			Calendar alarmingtime = Calendar.getInstance();

			// Builds today's date at the alarm hour and minute with zero seconds, to tell whether
			// today's alarm has already passed.
			alarmingtime.set(Calendar.DAY_OF_WEEK, currentdayofweek);
			alarmingtime.set(Calendar.MONTH, mNowcalendar.get(Calendar.MONTH));
			alarmingtime.set(Calendar.YEAR, mNowcalendar.get(Calendar.YEAR));

			alarmingtime.set(Calendar.MINUTE, alarmMinute);
			alarmingtime.set(Calendar.HOUR_OF_DAY, alarmHour);
			alarmingtime.set(Calendar.SECOND, 0);

			// checks if time has expired already
			if (result.after(alarmingtime)) {
				// it has expired, so fast forward to next week
				result.add(Calendar.DAY_OF_YEAR, 7);
			}

		}

		// need to set the time to have hourly zeroing as well as date stuff...
		result.set(Calendar.HOUR_OF_DAY, alarmHour);
		// The hour and minute are applied after the day shift, so the returned date lands on the
		// alarm time of the chosen day. For example, on Wednesday at 07:30 with a Wednesday alarm
		// at 07:00, the week is added and the result is next Wednesday at 07:00.
		result.set(Calendar.MINUTE, alarmMinute);
		result.set(Calendar.SECOND, 0);

		return result.getTime();
	}

	/**
	 * Constant -1 used when the constructor asks for the global snooze time.
	 */
	public int getSnoozeTime() {
		return -1;
	}

	/**
	 * for example current day is Sunday & the next alarm should happen at the
	 * Tuesday.
	 * 
	 * @return an int relevant to Calendar.get(Calendar.DAY_OF_WEEK)
	 */
	public int obtainNextDayToAlarm() {
		Calendar rCurrentTimeCalendar = Calendar.getInstance();

		int currentdayofweek = rCurrentTimeCalendar.get(Calendar.DAY_OF_WEEK);

		// Seconds are set to 0 as in obtainAlarmDate, so once the alarm minute has begun today no
		// longer counts.
		Calendar alarmtimeCalendar = Calendar.getInstance();
		alarmtimeCalendar.set(Calendar.HOUR_OF_DAY, mAlarmHour);
		alarmtimeCalendar.set(Calendar.MINUTE, mAlarmMinutes);
		alarmtimeCalendar.set(Calendar.SECOND, 0);

		// True once the current time is past today's alarm minute.
		boolean nextDayHasToBeSelected = rCurrentTimeCalendar
				.after(alarmtimeCalendar);// true if next day has to be selected

		// defaults to Monday if no day is defined
		int result = Calendar.MONDAY;
		// For each current weekday: when today is defined and its time has not passed, today is
		// chosen; otherwise the first defined day after today is taken, in weekly order with
		// wraparound. For example, on Tuesday at 09:00 with an 08:00 alarm and Tuesday and Friday
		// defined, the result is Friday.
		switch (currentdayofweek) {
		case Calendar.SUNDAY:
			if (mSundayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					// Reached only when today is the only defined day and its time has passed;
					// obtainAlarmDate then sees the same weekday with an expired time and moves it
					// a week ahead.
					result = Calendar.SUNDAY;
				}
			} else if (mMondayDefined) {
				// Today is not defined, so the time of day plays no part and the search starts
				// from the next day. On Saturday with only Wednesday defined the result is
				// Wednesday, and obtainAlarmDate then adds four days.
				result = Calendar.MONDAY;
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			}
			break;
		case Calendar.MONDAY:
			if (mMondayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					// As on Sunday, choosing today again after its time has passed means the same
					// weekday next week.
					result = Calendar.MONDAY;
				}
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			}
			break;
		case Calendar.TUESDAY:
			if (mTuesdayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				}
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			} else if (mMondayDefined) {
				result = Calendar.MONDAY;
			}
			break;
		case Calendar.WEDNESDAY:
			if (mWednesdayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				}
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			} else if (mMondayDefined) {
				result = Calendar.MONDAY;
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			}
			break;
		case Calendar.THURSDAY:
			if (mThursdayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				}
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			} else if (mMondayDefined) {
				result = Calendar.MONDAY;
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			}
			break;
		case Calendar.FRIDAY:
			if (mFridayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				}
			} else if (mSaturdayDefined) {
				result = Calendar.SATURDAY;
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			} else if (mMondayDefined) {
				result = Calendar.MONDAY;
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			}
			break;
		case Calendar.SATURDAY:
			if (mSaturdayDefined) {
				if (!nextDayHasToBeSelected) {
					result = Calendar.SATURDAY;
				} else if (mSundayDefined) {
					result = Calendar.SUNDAY;
				} else if (mMondayDefined) {
					result = Calendar.MONDAY;
				} else if (mTuesdayDefined) {
					result = Calendar.TUESDAY;
				} else if (mWednesdayDefined) {
					result = Calendar.WEDNESDAY;
				} else if (mThursdayDefined) {
					result = Calendar.THURSDAY;
				} else if (mFridayDefined) {
					result = Calendar.FRIDAY;
				} else if (mSaturdayDefined) {
					result = Calendar.SATURDAY;
				}
			} else if (mSundayDefined) {
				result = Calendar.SUNDAY;
			} else if (mMondayDefined) {
				result = Calendar.MONDAY;
			} else if (mTuesdayDefined) {
				result = Calendar.TUESDAY;
			} else if (mWednesdayDefined) {
				result = Calendar.WEDNESDAY;
			} else if (mThursdayDefined) {
				result = Calendar.THURSDAY;
			} else if (mFridayDefined) {
				result = Calendar.FRIDAY;
			}
			break;
		}

		return result;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// AlarmReceiver reads the fields back in this same order, so a new field must be added at
		// the same position in both methods.
		dest.writeParcelable(mRouteContainer, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(mVimeoVideoContainer,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

		// Booleans travel as single bytes, 1 for true and 0 for false; the reader treats any
		// non-zero byte as true.
		dest.writeByte((byte) (mAlarmEnabled ? 1 : 0));

		dest.writeInt(mAlarmHour);
		dest.writeInt(mAlarmMinutes);

		dest.writeInt(mSnoozeTimeInMinutes);

		dest.writeInt(mAlarmIdentifier);
		dest.writeString(mName);

		dest.writeSerializable(mAlarmTime);

		dest.writeByte((byte) (mMondayDefined ? 1 : 0));
		dest.writeByte((byte) (mTuesdayDefined ? 1 : 0));
		dest.writeByte((byte) (mWednesdayDefined ? 1 : 0));
		dest.writeByte((byte) (mThursdayDefined ? 1 : 0));
		dest.writeByte((byte) (mFridayDefined ? 1 : 0));
		dest.writeByte((byte) (mSaturdayDefined ? 1 : 0));
		dest.writeByte((byte) (mSundayDefined ? 1 : 0));
		dest.writeByte((byte) (mQRWakeup ? 1 : 0));
		dest.writeByte((byte) (mVibrate ? 1 : 0));

		dest.writeByte((byte) (mUsesPlaylist ? 1 : 0));
		dest.writeInt(mPlaylistContainerUID);
		dest.writeByte((byte) (mPlaylistRandomPlay ? 1 : 0));
		
	}

	public static final Creator<AlarmContainer> CREATOR = new Creator<AlarmContainer>() {

		@Override
		public AlarmContainer createFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel writes them; reading one out of
			// order shifts every later field.
			AlarmContainer mAlarmContainer = new AlarmContainer(false, false);
			mAlarmContainer.mRouteContainer = source
					.readParcelable(MediaRouteContainer.class.getClassLoader());
			mAlarmContainer.mVimeoVideoContainer = source
					.readParcelable(VimeoVideoContainer.class.getClassLoader());

			mAlarmContainer.mAlarmEnabled = (source.readByte() != 0);

			mAlarmContainer.mAlarmHour = (source.readInt());
			mAlarmContainer.mAlarmMinutes = (source.readInt());

			mAlarmContainer.mSnoozeTimeInMinutes = (source.readInt());

			mAlarmContainer.mAlarmIdentifier = (source.readInt());
			mAlarmContainer.mName = (source.readString());
			mAlarmContainer.mAlarmTime = (Date) source.readSerializable();

			mAlarmContainer.mMondayDefined = source.readByte() != 0;
			mAlarmContainer.mTuesdayDefined = source.readByte() != 0;
			mAlarmContainer.mWednesdayDefined = source.readByte() != 0;
			mAlarmContainer.mThursdayDefined = source.readByte() != 0;
			mAlarmContainer.mFridayDefined = source.readByte() != 0;
			mAlarmContainer.mSaturdayDefined = source.readByte() != 0;
			mAlarmContainer.mSundayDefined = source.readByte() != 0;

			mAlarmContainer.mQRWakeup = source.readByte() != 0;
			mAlarmContainer.mVibrate = source.readByte() != 0;

			mAlarmContainer.mUsesPlaylist = source.readByte() != 0;
			mAlarmContainer.mPlaylistContainerUID = source.readInt();
			mAlarmContainer.mPlaylistRandomPlay = source.readByte() != 0;
			
			
			return mAlarmContainer;
		}

		@Override
		public AlarmContainer[] newArray(int size) {
			return new AlarmContainer[size];
		}

	};

	/**
	 * Makes integer identifiers for new alarms from random UUIDs.
	 */
	public static class IntIdentGenerator {

		public static int generateUniqueId() {

			UUID idOne = UUID.randomUUID();
			String str = "" + idOne;
			// The UUID's text is reduced to its 32-bit hash, so distinct UUIDs can give the same
			// value.
			int uid = str.hashCode();
			String filterStr = "" + uid;
			// Removing the minus sign from the decimal text makes the result non-negative: a hash
			// of -123456 becomes 123456.
			str = filterStr.replaceAll("-", "");
			return Integer.parseInt(str);

		}

	}

}
