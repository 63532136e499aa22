/*
 * Calls the subclass's process(deltaTime) about every mCycle milliseconds on the thread that built
 * the task. The constructor starts a background thread that loops, posting a CYCLE_HANDLE message
 * and then sleeping mCycle. MessageHandler receives each message and calls process. stop() only
 * sets a flag the loop reads. The Handler is built with its no-arg constructor, so it binds to the
 * constructing thread's looper, which that thread must have.
 */
package com.tordevan.base;

import android.os.Handler;
import android.os.Message;

public abstract class  TimerTask {
	public TimerTask(int cycleInMSec){
		mCycle=cycleInMSec;
		// The handler has to exist before initThread, because the new thread posts to it straight
		// away.
		mHandler=new MessageHandler();
		initThread();
	}	
	public void stop(){
		mToStop=true;
	}
	/**
	 * deltaTime is the value of mCycle when the message was posted; the returned int is not read
	 * here.
	 */
	protected abstract int process(int deltaTime);
	private boolean mToStop=false;
	private MessageHandler              mHandler=null;
	protected  int                       mCycle=30;//30ms
	
	class LoopRunnable implements Runnable{  
        private int processPeriodicaly(int deltaTime){
            Message  msg = new Message();
            msg.what = MessageHandler.CYCLE_HANDLE;
            msg.arg1=deltaTime;
            mHandler.sendMessage(msg);
        	return 0;
        }
        
		@Override
		public void run() {
			try{
	        	while(true){
		        	processPeriodicaly( mCycle );
		        	// The flag is checked after posting, so one more process call is queued after
		        	// stop().
		        	if(mToStop) break;
		        	Thread.sleep( mCycle );
	        	}        	
			}catch (Exception  e){
				e.printStackTrace();
			}  			
		}		
	}   
    private int  initThread(){
    	LoopRunnable runnable = new LoopRunnable();  
    	new Thread(runnable).start();  
    	return 0;
    }

	//runs process() on the looper of the thread that created this task
	class MessageHandler extends Handler{   
        public final static int CYCLE_HANDLE = 1;    
        public MessageHandler() {  
                super();  
        }  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {   
                case CYCLE_HANDLE:
                	process(msg.arg1);
                    break;  
            }  
            super.handleMessage(msg);  
        }  
	}  
}
