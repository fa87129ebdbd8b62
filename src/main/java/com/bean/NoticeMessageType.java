/*
 * Encodes and decodes notice strings of the form N_R:target, where N is a NoticeType ordinal and R
 * a ResultType ordinal, so reordering either enum changes the meaning of stored strings.
 */
package com.bean;

import java.io.Serializable;

public class NoticeMessageType implements Serializable {
	
	public enum NoticeType {						
	Friend,Team,Fight;

	}
	public enum ResultType {							
		Request,Accept,Reject;
	}

	public static NoticeType getNoticeType(String noticeMessage){
		NoticeType nt = null;
		try{
			// Reads the first character as the ordinal, so "1_2:x" gives Team. Any failure, such
			// as null, short text or an out-of-range digit, returns null.
			int ntNo = Integer.valueOf(noticeMessage.subSequence(0, 1).toString());
			 nt = NoticeType.values()[ntNo];
		}catch(Exception e){
			
		}
		return nt;
	}
	
	public static ResultType getResultType(String noticeMessage){
		ResultType result = null;
		try{
			int ntNo = Integer.valueOf(noticeMessage.subSequence(2, 3).toString());
			result = ResultType.values()[ntNo];
		}catch(Exception e){	
		}
		return result;
	}
	
	public static String initNoticeMessageTarget(NoticeType nType,ResultType rType,String targetName){
		return String.valueOf(nType.ordinal()) + "_" + String.valueOf(rType.ordinal()) + ":" + targetName;
	}
	
	public static String initNoticeMessageTarget(NoticeType nType,ResultType rType){
		return String.valueOf(nType.ordinal()) + "_" + String.valueOf(rType.ordinal()) + ":";
	}
}
