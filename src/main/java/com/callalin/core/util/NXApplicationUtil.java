package com.callalin.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 어플리케이션 관련 유틸 클래스
 */
public class NXApplicationUtil {
	/**
	 * Selector values passed to getAppMetaData; each one picks the matching typed Bundle getter in
	 * its switch.
	 */
	private static final int APP_INFO_META_TYPE_INT = 0;
	private static final int APP_INFO_META_TYPE_STRING = 1;
	private static final int APP_INFO_META_TYPE_BOOLEAN = 2;
	private static final int APP_INFO_META_TYPE_DOUBLE = 3;
	private static final int APP_INFO_META_TYPE_FLOAT = 4;
	
	/**
	 * Manifest.xml 파일 내부 int형 meta-data 태그 값 가져오기.
	 * @param context Context
	 * @param key <meta-data android:name = key .. 텍스트
	 * @return android:name이 key와 일치하는 meta-data의 값
	 */
	public static int getAppMetaDataTypeInteger(Context context, String key) {
		// -1 is returned only when the NumberFormatException handler runs; a missing key yields
		// the Bundle default of 0 instead.
		int resultInt = -1;

		try {
			// Autoboxed Integer from the INT branch; if the package lookup fails the result is
			// null and this unboxing throws NullPointerException, which the catch below does not
			// handle.
			resultInt = (Integer) (getAppMetaData(context, APP_INFO_META_TYPE_INT, key));			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return resultInt;		
	}
	
	/**
	 * Manifest 파일 내부 String형 meta-data 태그 값 가져오기
	 * @param context Context
	 * @param key <meta-data android:name = key.. 텍스트
	 * @return key가 nexon_guid 라면 android:name이 nexon_guid인 값을 리턴함
	 */
	public static String getAppMetaDataTypeString(Context context, String key) {
		// Stays null when the key is absent, the value is not a String, or the package lookup
		// failed.
		String ret = null;
		Object metadata = getAppMetaData(context, APP_INFO_META_TYPE_STRING, key);
		
		if (metadata instanceof String) {
			ret = (String)metadata;
		}
		
		return ret;		
	}
	
	/**
	 * Manifest 파일 내부 Boolean형 meta-data 태그 값 가져오기
	 * @param context Context
	 * @param key <meta-data android:name = key.. 텍스트
	 * @return android:name이 key와 일치하는 meta-data의 값
	 */
	public static boolean getAppMetaDataTypeBoolean(Context context, String key) {
		// A missing key returns false from the Bundle, so absent and explicitly false cannot be
		// told apart.
		boolean resultBoolean = false;
		
		try {
			resultBoolean = (Boolean) (getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, key));			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return resultBoolean;
	}
	
	/**
	 * Manifest xml 파일 내부 double형 meta-data 태그 값 가져오기
	 * @param context Context
	 * @param key <meta-data android:name = key.. 텍스트
	 * @return android:name이 key와 일치하는 meta-data의 값
	 */
	public static double getAppMetaDataTypeDouble(Context context, String key) {
		// A missing key yields 0.0 from getDouble, not this -1.
		double resultDouble = -1;
		try {
			resultDouble = (Double) (getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, key));			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return resultDouble;
	}
	
	/**
	 * Manifest xml 파일 내부 float형 meta-data 태그 값 가져오기
	 * @param context Context
	 * @param key <meta-data android:name = key.. 텍스트
	 * @return android:name이 key와 일치하는 meta-data의 값
	 */
	public static float getAppMetaDataTypeFloat(Context context, String key) {
		// A missing key yields 0.0f from getFloat, not this -1.
		float resultFloat = -1;
		try {
			resultFloat = (Float) (getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, key));			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return resultFloat;
	}
	
	/**
	 * Manifest.xml 파일 내부 meta-data 태그 값 가져오기
	 * 
	 * @param context Context 
	 * @param metaDataType Meta data 타입. 0:int, 1:String, 2:Boolean, 3:double, 4:float
	 * @param key 태그의 키
	 * @return metaDataType으로 지정된 타입의 데이터값 
	 */
	private static Object getAppMetaData(Context context, int metaDataType, String key) {
		Object returnValue = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				ai.metaData = new Bundle();
			}
			
			switch (metaDataType) {
				case APP_INFO_META_TYPE_INT:
					// metaData is null when the manifest declares no meta-data at all, in which
					// case an empty Bundle stands in and the getters return their defaults.
					returnValue = ai.metaData.getInt(key);
					break;
					
				case APP_INFO_META_TYPE_STRING:
					returnValue = ai.metaData.getString(key);
					break;
					
				case APP_INFO_META_TYPE_BOOLEAN:
					returnValue = ai.metaData.getBoolean(key);
					break;
					
				case APP_INFO_META_TYPE_DOUBLE:
					returnValue = ai.metaData.getDouble(key);
					break;
					
				case APP_INFO_META_TYPE_FLOAT:
					returnValue = ai.metaData.getFloat(key);
					break;
					
				// Unknown selectors fall through and the method returns null.
				default:
					break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	/**
	 * 현재 실행중인 앱의 Manifest 파일 읽어오기
	 * 
	 * @param activity Activity
	 * @return Manifest 내용 텍스트
	 */
	public static String getAndroidManifest(Activity activity) {
		String resultStr = "";
		Context con = activity.getApplicationContext();	
		XmlResourceParser parser = null;
		
		try {
			// Reads the compiled binary manifest from the package assets through a context created
			// for the caller's own package name.
			parser = con.createPackageContext(activity.getPackageName(), 0).getAssets().openXmlResourceParser("AndroidManifest.xml");
			
			StringBuilder strBuilder = new StringBuilder();
			String logstr = "";
			String space = "";
			String tag_name = "";
			int eventType = 0;
			
			// nextToken reports every token type, not only tags, so the attribute loop below runs
			// for text and end tags too; getAttributeCount is -1 on non-start tags, which keeps
			// that loop from running.
			while ((eventType = parser.nextToken()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// A tag's text is held in logstr until the next start tag, then closed with
					// ">" and flushed; the last tag is flushed after the loop ends.
					if (logstr.length() > 0) {
						logstr += ">\n";
						strBuilder.append(logstr);
					}
					
					// Each nesting level adds four spaces; END_TAG below removes four, never going
					// below zero.
					space += "    ";
					tag_name = parser.getName();
					logstr = space + "<" + tag_name;
				}
				
				// 두 번째 이후 속성을 태그 이름 뒤에 맞춰 정렬하기 위한 공백
				String attrSpace = " ";
				
				for (int i = 0; i < tag_name.length(); i++) {
					attrSpace += " ";
				}
				
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if (i > 0) {
						// Later attributes are indented past "<" plus the tag name so they line up
						// under the first one.
						logstr += space + attrSpace + " android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i);
					} else {
						logstr += " android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i);
					}
					
					if (i == parser.getAttributeCount() - 1) {
						logstr += "\"";
					} else {
						logstr += "\"\n";
					}
				}
				
				if (eventType == XmlPullParser.END_TAG) {
					int len = space.length() > 3 ? space.length() - 4 : 0;
					space = space.substring(0,len);
				}	
			}
			
			if (logstr.length() > 0) {
				strBuilder.append(logstr + ">\n");
			}
			
			// Only reached when parsing finishes; on any exception the parser is not closed and
			// the failure message replaces the result.
			resultStr = strBuilder.toString();
			
			parser.close();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			resultStr = "Manifest Read fail."+e.toString();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			
			resultStr = "Manifest Read fail."+e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			
			resultStr = "Manifest Read fail."+e.toString();
		} catch (RuntimeException e) {
			e.printStackTrace();
			
			resultStr = "Manifest Read fail."+e.toString();
		} catch (Exception e) {
			e.printStackTrace();

			resultStr = "Manifest Read fail."+e.toString();
		} catch (Throwable e) {
			e.printStackTrace();

			resultStr = "Manifest Read fail. "+e.toString();
		}
		
		return resultStr;
	}
	
	/**
	 * public 함수 isRunningForeground()를 호출한 앱이 포그라운드에서 실행되고 있으면 true, 실행되고 있지 않다면 (백그라운드에 있거나, 완전히 종료되어 실행되지 않고 있다면) false를 리턴합니다.
	 * 
	 * @param context Context
	 * @return 포그라운드 상태에서 실행되고 있는 상태이면 true, 아니면 false
	 */
	public static boolean isRunningForeground(Context context){
		ToyLog.d("isRunningForeground. build version:"+ Build.VERSION.SDK_INT);
		// API 20 introduced isInteractive; older levels fall back to isScreenOn. A screen that is
		// off always counts as not foreground.
		if(Build.VERSION.SDK_INT >= 20 ){
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			if( powerManager.isInteractive() == false ){
				return false;
			}
		}else{		
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			if( powerManager.isScreenOn() == false ){
				return false;
			}
		}
		
		
		// Below API 21, foreground means the top task's top activity is the package's launcher
		// activity, so any other activity of this app on top reports false.
		if(Build.VERSION.SDK_INT < 21) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfoList =  activityManager.getRunningTasks(1);
			String componentName = "";
			if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
				componentName = runningTaskInfoList.get(0).topActivity.getClassName();
			}
			// getLaunchIntentForPackage returns null when the app declares no launcher activity,
			// which makes the next line throw.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			String runningActivity = launchIntent.getComponent().getClassName();
			
			return runningActivity.equals(componentName);
			
		}else{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// From API 21 on, the app is foreground when any process at IMPORTANCE_FOREGROUND
			// lists this package in pkgList.
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

			if (appProcesses == null || appProcesses.size() <= 0) {
				return false;
			}

			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					String[] arrayString = appProcess.pkgList;
					for(String pkgName : arrayString) {
						if(pkgName.equals(context.getPackageName()) )
							return true;
					}
				}
			}
		}

		return false;
	}

}
