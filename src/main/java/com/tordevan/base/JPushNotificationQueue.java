/*
 * Keeps the ids of at most five shown push notifications in arrival order, clearing the oldest one
 * through JPushInterface when a sixth arrives.
 */
package com.tordevan.base;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedList;

public class JPushNotificationQueue {

    private volatile static  JPushNotificationQueue instance =null;
    private LinkedList<Integer> queueList;


    public JPushNotificationQueue()
    {
      queueList = new LinkedList<Integer>();
    }

    public static JPushNotificationQueue getInstance()
    {
        if(instance == null)
        {
            synchronized (JPushNotificationQueue.class){
                if(instance == null){
                    instance = new JPushNotificationQueue();
                }
            }
        }

        return instance;
    }

    /**
     * With ids 1 to 5 queued, put(6) clears notification 1 and leaves 2 to 6.
     */
    public void put(Context context,int nid)
    {
        if(queueList.size()<5)
        {
            queueList.addLast(nid);
        }else{
            int firstId = getFirst();
            JPushInterface.clearNotificationById(context,firstId);
            queueList.removeFirst();
            queueList.addLast(nid);
        }

    }

    /**
     * On an empty queue this throws NoSuchElementException, as LinkedList.getFirst does.
     */
    public int getFirst(){
        return queueList.getFirst();
    }

    /**
     * Removes only the first matching id; an id that is not queued is ignored.
     */
    public void remove(int nid)
    {
        for (int i = 0; i < queueList.size(); i++) {
            if(queueList.get(i)== nid) {
                queueList.remove(i);
                break;
            }
        }

    }


}
