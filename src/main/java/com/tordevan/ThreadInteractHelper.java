/*
 * Pairs a background thread running its own message loop with a handler on the thread that first
 * builds the singleton. The constructor creates the UI-side handler, then starts the worker, whose
 * run prepares a Looper, installs the handler from createHandlerForRunnable and loops until stop
 * posts THEAD_MSG_STOP. A CYCLE_HANDLE message on the UI-side handler calls process with arg1 as
 * deltaMilliSecond; subclasses override process and the two factory methods to add behaviour.
 */
package com.tordevan;

import android.os.Handler;
import android.os.Looper;

public class ThreadInteractHelper
{
    static private ThreadInteractHelper mInstance = null;
    /**
     * Built in the constructor without a Looper argument, so it belongs to the constructing
     * thread.
     */
    protected Handler mHandlerForUI = null;   //专为UI线程接收消息用的Handler
    protected int SLEEP_TIME = 30;

    public static class ThreadInnerHandler extends Handler
    {
        public final static int THEAD_MSG_STOP = 1;// 退出线程

        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case THEAD_MSG_STOP:
                    // Quitting the worker's Looper makes Looper.loop in run return, so the thread
                    // ends.
                    Looper.myLooper().quit();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class MessageHandlerForUI extends Handler  //接收内部线程消息的Handler
    {
        public final static int CYCLE_HANDLE = 1; //周期操作

        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case CYCLE_HANDLE:
                    ThreadInteractHelper.this.process(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public class ThreadRunnable implements Runnable{
        private Handler mInnerHandler = null;   //内部线程中的用的Handler

        protected ThreadRunnable()
        {
        }

        public void run()
        {
            Looper.prepare();// 初始化Looper
            // Created after Looper.prepare so it binds to the worker's Looper; getThreadHandler
            // returns null until this line has run.
            mInnerHandler = ThreadInteractHelper.this.createHandlerForRunnable();
            Looper.loop(); // 开始接收消息
        }

        public Handler getThreadHandler()
        {
            return mInnerHandler;
        };

        protected int process(int deltaMilliSecond)
        {
            return 0;
        }
    }

    protected int process(int deltaMilliSecond)
    {
        return 0;
    }

    /**
     * Created on first call, so that caller's thread becomes the UI handler's thread.
     */
    static public ThreadInteractHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ThreadInteractHelper();
        }
        return mInstance;
    }


    protected ThreadInteractHelper()
    {
        mHandlerForUI = this.createHandlerForUI();
        initThread();
    }



    protected ThreadRunnable mRunnable = null;

    public void stop()
    {
        mRunnable.getThreadHandler().sendEmptyMessage(ThreadInnerHandler.THEAD_MSG_STOP);
    }

    protected Handler createHandlerForUI()
    {
        return new MessageHandlerForUI();
    }

    private int initThread()
    {
        try
        {
            mRunnable =new ThreadRunnable();
            new Thread(mRunnable).start();
            Thread.sleep(5);
        } catch (Exception e)
        {

        }
        return 0;
    }

    protected Handler createHandlerForRunnable(){
        return new ThreadInnerHandler();
    }
}
