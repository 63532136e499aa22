/*
 * Base for response parsers: subclasses implement parse(ReaderEvent), and a public status field,
 * starting at InfoStatus_Null, records whether data is absent, loaded or OK.
 */
package com.tordevan.base.network;

public abstract class DataParser {
	
	public static final int InfoStatus_OK = 0;
	public static final int InfoStatus_Null = 1;
	public static final int InfoStatus_Loaded = 2;
	
	public  int mInfoStaus = InfoStatus_Null;	
		
	protected  abstract int parse(ReaderEvent event);
	
	boolean statusVarify(){
		return true;
	}
	
	public int getInfoStatus(){
		return mInfoStaus;
	}
	public void setInfoStatus(int status){
		mInfoStaus = status;
	}

}
