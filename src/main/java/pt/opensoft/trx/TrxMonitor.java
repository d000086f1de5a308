/*
 * Process-wide registry of running transactions. Transaction.execute calls startTrx for a
 * sequence-number id, and calls endTrx with that id in its finally block. The singleton's
 * constructor starts a TrxMonitorThread that scans the same map to warn about old entries. The
 * instance methods that touch the map are synchronized, while the thread reads the map without
 * that lock. Period and threshold are read only when the singleton is built, so their setters must
 * run before the first getInstance.
 */
package pt.opensoft.trx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pt.opensoft.logging.Logger;

public class TrxMonitor {

    /**
     * Milliseconds the monitor thread sleeps between scans.
     */
    private static long _period = 5 * 1000;       // 5 sec
    /**
     * Age in milliseconds past which the monitor thread logs an entry as stuck.
     */
    private static long _threshold = 180 * 1000;  // 180 sec (3min)
    private static TrxMonitor instance;
    private Map runningTrxs;
    private TrxMonitorThread trxMonitorThread;
    private Logger logger = Logger.getDefault().getWrapper();
    /**
     * Starts at 1 and goes up by one on each startTrx, so ids are handed out in order: "1", "2",
     * and so on.
     */
    private long currentTrxId;

    public static void setPeriod(long period) {
        _period = period;
    }

    public static void setThreshold(long threshold) {
        _threshold = threshold;
    }

    /**
     * Synchronized so concurrent first calls build only one instance and start only one monitor
     * thread.
     */
    public static synchronized TrxMonitor getInstance() {
        if (instance == null) {
            instance = new TrxMonitor();
        }
        return instance;
    }

    private TrxMonitor() {
        logger.push("TrxMonitor");
        currentTrxId = 1;
        runningTrxs = new HashMap();
        trxMonitorThread = new TrxMonitorThread(runningTrxs, _period, _threshold);
        trxMonitorThread.start();
    }

    /**
     * API exposed used by the client transaction to register its start.
     * The String return value is the transactionId
     */
    public synchronized String startTrx(String app, String name, String userid, Thread thread) throws TrxMonitorException {
        // Post-increment: the id returned is the counter's value before this call.
        String key = String.valueOf(currentTrxId++);
        if (runningTrxs.get(key) != null) {
            throw new TrxMonitorException("User " + userid + " is running concurrent trx: [" + app + "," + name + "," + thread.getName() + "]");
        } else {
            runningTrxs.put(key, new TrxInfo(System.currentTimeMillis(), app, name, userid, thread));
        }
        return key;
    }

    /**
     * Returns false for an unknown or already ended id, which Transaction logs as a warning.
     */
    public synchronized boolean endTrx(String trxId) throws TrxMonitorException {
        boolean result = (runningTrxs.remove(trxId) != null);

        return result;
    }

    /**
     * One line per running entry, using TrxInfo.toString, in the map's iteration order.
     */
    public synchronized String printTrxTable() {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = runningTrxs.values().iterator();
        while (iterator.hasNext()) {
            TrxInfo trxInfo = (TrxInfo) iterator.next();
            buffer.append(trxInfo + "\n");
        }
        return buffer.toString();
    }

    /**
     * Only sets the thread's flag; the thread exits after finishing its current sleep and scan,
     * and the singleton itself stays in place.
     */
    public void destroy() {
        trxMonitorThread.stopMonitoring();
    }

    static class TrxInfo {

        /**
         * Time in epoch milliseconds, from System.currentTimeMillis(); the scan compares it with
         * the current time.
         */
        public long started;
        public String app;
        public String name;
        public String userid;
        public Thread thread;

        public TrxInfo(long started, String app, String name, String userid, Thread thread) {
            this.started = started;
            this.app = app;
            this.name = name;
            this.userid = userid;
            this.thread = thread;
        }

        public String toString() {
            return "TrxInfo { "
                    + "started=" + started
                    + ", app='" + app + "'"
                    + ", name='" + name + "'"
                    + ", userid='" + userid + "'"
                    + ", thread=" + thread
                    + " }";
        }
    }

    /**
     * Registers 20000 entries on the current thread, printing progress every 1000. It then ends
     * ids "10000" to "14999", which exist because ids run from 1, and prints the elapsed
     * milliseconds.
     */
    public static void main(String[] args) throws TrxMonitorException {
        Thread t = Thread.currentThread();

        for (int i = 0; i < 20000; i++) {
            String s = String.valueOf(i);
            TrxMonitor.getInstance().startTrx(s, s, s, t);
            if (i % 1000 == 0) {
                System.out.println("i = " + i);
            }
        }

        long now = System.currentTimeMillis();
        for (int i = 10000; i < 15000; i++) {
            TrxMonitor.getInstance().endTrx(String.valueOf(i));
        }
        System.out.println("Took " + (System.currentTimeMillis() - now));
    }
}
