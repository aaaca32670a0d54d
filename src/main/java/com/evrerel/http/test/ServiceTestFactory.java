/*
 * Holds the shared state of one HTTP throughput test in a lazily created singleton. runTest builds
 * a GET or POST test object and starts it; worker threads then report bytes, failed-thread counts,
 * connect time and connection status back here. Callers poll getSpeed, which turns the bytes added
 * since the previous poll into megabits. reset zeroes the counters before a new test, and clear
 * drops the instance, file list, test object and event log so the next getInstance starts fresh.
 * sendLog is static and appends timestamped lines to the static events list.
 */
package com.evrerel.http.test;

import android.os.Handler;
import android.util.Log;

import com.evrerel.http.HttpActivity;
import com.evrerel.http.util.OTSLog;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.util.ArrayList;

public class ServiceTestFactory {
    /**
     * Grows through setSendOrGetBytes and is zeroed only by reset; getSpeed measures the
     * difference from lastBytes.
     */
    private long sendOrGetBytes = 0;// 发包或者下载的字节数
    /**
     * Baseline for getSpeed, moved up to sendOrGetBytes on every call so each call sees only the
     * newly added bytes.
     */
    private long lastBytes = 0;// 上次检测时下载的字节数
    private long pingTime;

    private static ServiceTestFactory _instance = null;
    private boolean isFinish = false;
    private boolean isStart = false;
    /**
     * Static, so it belongs to the class rather than to the instance that clear discards, and the
     * static sendLog can append to it.
     */
    public static ArrayList<String> events = new ArrayList<String>();
    private ServiceTestBaseObject test = null;
    private ArrayList<String> upOrDownFileList;
    // 连接失败的线程个数
    private int failedThread = 0;
    // 线程是否连接成功
    private volatile boolean isConnectedSuccess = false;
    // 单个文件发送或下载的字节数
    private long singleFileSendOrGetBytes = 0;
    // 计划任务99%的时候,单个文件总收发量
    public long singleFileSendBytes=0;

    // 计划任务99%策略
    private boolean isSchedule99 = false;

    /**
     * @return the isSchedule99
     */
    public boolean isSchedule99() {
        // Locks on the class-wide Object.class monitor, not on this instance, so the isSchedule99
        // and canStop accessors of every instance share one lock that is separate from the lock
        // used by this class's synchronized methods.
        synchronized (Object.class) {
            return isSchedule99;
        }
    }

    /**
     * @param isSchedule99 the isSchedule99 to set
     */
    public void setSchedule99(boolean isSchedule99) {
        synchronized (Object.class) {
            this.isSchedule99 = isSchedule99;
        }

    }

    // 判断当前线程是否可以结束
    private boolean canStop = true;

    private ServiceTestFactory() {
    }

    /**
     * Creates the instance on the first call, and again after clear has set the field to null.
     */
    public static ServiceTestFactory getInstance() {
        if (_instance == null) {
            _instance = new ServiceTestFactory();
            return _instance;
        } else
            return _instance;
    }

    // 测试结束后,clear掉一些参数
    public void clear() {
        // Only the static reference is dropped; threads that already hold this object keep using
        // it.
        _instance = null;
        if (upOrDownFileList != null) {
            upOrDownFileList.clear();
            upOrDownFileList = null;
        }
        if (events != null) {
            events.clear();
            // a fresh list, as sendLog and checkStatus2 still use it after a test ends
            events = new ArrayList<String>();
        }
        if (test != null) {
            test.clear();
            test = null;
        }
    }

    /**
     * @return the canStop
     */
    public boolean isCanStop() {
        synchronized (Object.class) {
            return canStop;
        }
    }

    /**
     * @param canStop the canStop to set
     */
    public void setCanStop(boolean canStop) {
        synchronized (Object.class) {
            this.canStop = canStop;
        }
    }

    /*
     * 如果上传或下载完成
     */
    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    // 动作是否已经开始
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /*
     * 连接所花费的时间 单位ms
     */
    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    /**
     * 结束一个线程
     */
    public synchronized void finishSingleThread() {
        if (test != null)
            test.finishThread();
    }

    /**
     * 终止当前所有的上传下载线程
     */
    public synchronized void stopTest() {
        if (test != null) {
            test.stopThreads();
        }
    }

    /**
     * 设置上传和下载的流量字节,可以累加
     * @param bytes
     */
    public synchronized void setSendOrGetBytes(long bytes) {
        // Both totals grow together; the single-file total is changed otherwise only by reset or
        // setSingleFileSendOrGetBytes.
        this.sendOrGetBytes += bytes;
        this.singleFileSendOrGetBytes += bytes;
    }

    public void runTest(String url, String urlType, int threadNum, int runTimes,
                        Handler h) {
        // Only "get" and "post" create a test object, and urlType must be non-null because equals
        // is called on it.
        if (urlType.equals("get")) {

            test = new ServiceTestHttpGetObject(url, urlType, threadNum, h);

        } else if (urlType.equals("post")) {

            test = new ServiceTestHttpPostObject(url, urlType, threadNum, h);

        }
        if (test != null) test.start();
    }

    /**
     * 获取上传和下载的速度, 单位是M
     * @return 当前速度 (mb/s)
     */
    public synchronized double getSpeed() {
        // 定时取得两次检测时的中间时刻的下载字节数
        if (sendOrGetBytes < lastBytes)
            lastBytes = 0;
        // Example: if 3,145,728 bytes arrived since the last call, the result is 3,145,728 × 8 /
        // 1,048,576 = 24 megabits. This is a rate per second only when callers poll once per
        // second. The check above restarts the baseline at zero if the total has fallen below it.
        long speedDownBytes = sendOrGetBytes - lastBytes;

        lastBytes = sendOrGetBytes;
        return (speedDownBytes * 8) / (1024.0 * 1024);// 变成mb/s
    }

    /**
     * 重置流量及其它变量,当下一次测试开始的时候需要重置
     */
    public synchronized void reset() {
        // Leaves isSchedule99, canStop, the file list and the test object untouched; clear handles
        // the list and the test object.
        sendOrGetBytes = 0;
        lastBytes = 0;
        isFinish = false;
        isStart = false;
        pingTime = 0;
        failedThread = 0;
        isConnectedSuccess = false;
        singleFileSendOrGetBytes = 0;
        singleFileSendBytes=0;
    }

    public long getSendOrGetBytes() {
        return sendOrGetBytes;
    }

    public ServiceTestBaseObject getServiceTestObject() {
        return test;
    }

    public int getFailedThread() {
        return failedThread;
    }

    /**
     * This overload adds one failed thread, while the int overload overwrites the count.
     */
    public void setFailedThread() {
        this.failedThread++;
    }

    public void setFailedThread(int failedThreads) {
        this.failedThread = failedThreads;
    }

    public void resetFailedThreads() {
        failedThread = 0;
    }

    public ArrayList<String> getUpOrDownFileList() {
        return upOrDownFileList;
    }

    /**
     * Copies the names into a list owned by this class, so later changes to the caller's list do
     * not affect it; null input leaves an empty list.
     */
    public void setUpOrDownFileList(ArrayList<String> upOrDownFileList) {
        if (this.upOrDownFileList == null)
            this.upOrDownFileList = new ArrayList<String>();
        else
            this.upOrDownFileList.clear();
        if (upOrDownFileList != null) {
            for (String filename : upOrDownFileList) {
                this.upOrDownFileList.add(filename);
            }
        }
    }

    public boolean isConnectedSuccess() {
        return isConnectedSuccess;
    }

    public void setConnectedSuccess(boolean isConnectedSuccess) {
        this.isConnectedSuccess = isConnectedSuccess;
    }

    public long getSingleFileSendOrGetBytes() {
        return singleFileSendOrGetBytes;
    }

    public void setSingleFileSendOrGetBytes(long singleFileSendOrGetBytes) {
        this.singleFileSendOrGetBytes = singleFileSendOrGetBytes;
    }

    /**
     * @return the singleFileSendBytes
     */
    public long getSingleFileSendBytes() {
        return singleFileSendBytes;
    }

    /**
     * @param singleFileSendBytes the singleFileSendBytes to set
     */
    public void setSingleFileSendBytes(long singleFileSendBytes) {
        // Adds to the total instead of replacing it, despite the setter name.
        this.singleFileSendBytes += singleFileSendBytes;
    }

    public static void sendLog(String mLog, boolean isShowMetrics,
                               int isHoleTime) {
        String mLogs = "";
        String endString = "";
        // Values 1 and 2 both prefix the current time; any other value logs the text without a
        // timestamp.
        if (isHoleTime == 2) {
            mLogs = UtilsMethod.getSimpleDateFormat3(System.currentTimeMillis())
                    + "  ";
        } else if (isHoleTime == 1) {
            mLogs = UtilsMethod.getSimpleDateFormat3(System.currentTimeMillis())
                    + "  ";
        }
        // Appends the metrics suffix supplied by HttpActivity when requested.
        if (isShowMetrics) {
            endString = HttpActivity.getMessageEnd();
            mLogs = mLogs + mLog + endString;
        } else {
            mLogs = mLogs + mLog;
        }
        Log.d("nihao-sendLog", mLogs + "log输出");
        // Each line goes to logcat, the in-memory events list and OTSLog.
        events.add(mLogs);
        OTSLog.e("HTTPCAPACITY", mLogs);
    }
}
