/*
 * Load outcome; the status stays Status_None until a sender sets it.
 */
package com.tordevan.base.network;

public class ReaderEvent
{
	public enum Status
	{
		Status_None,
		Status_OK,
		Status_Failure
	}
	
	public Status mStatus = Status.Status_None;
	
	public Status getStatus()
	{
		return mStatus;
	}
}
