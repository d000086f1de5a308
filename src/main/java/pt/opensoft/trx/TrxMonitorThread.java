/*
 * Sleeps for period milliseconds, then walks TrxMonitor's map, which it shares by reference, and
 * logs each entry started more than threshold milliseconds ago. It also warns when a single scan
 * takes longer than a second. The walk does not hold TrxMonitor's lock, so concurrent startTrx or
 * endTrx calls can raise ConcurrentModificationException; that ends only the current pass, and the
 * next pass tries again. stopMonitoring ends the loop.
 */
package pt.opensoft.trx;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import pt.opensoft.logging.Logger;

/**
 * Periodically scans the running transactions and warns about those running longer than the threshold.
 */
class TrxMonitorThread extends Thread {

    /**
     * The same map instance that TrxMonitor's synchronized methods modify.
     */
    private Map trxMap;
    private long period;
    private long threshold;
    /**
     * Checked once per cycle, so stopping takes effect only after the current sleep and scan.
     */
    private boolean interrupted = false;
    private Logger logger;

    public TrxMonitorThread(Map trxMap, long period, long threshold) {
        this.trxMap = trxMap;
        this.period = period;
        this.threshold = threshold;
        this.logger = Logger.getDefault().getWrapper();
        logger.push("TrxMonitor");
    }

    public void run() {
        logger.info("TrxMonitor started with [period=" + period + "ms] and [threshold=" + threshold + "ms]");
        while (!interrupted) {
            try {
                // An interrupt during the sleep is ignored: the scan simply runs early, and only
                // the flag ends the loop.
                Thread.sleep(period);
            } catch (InterruptedException e) {
            }

            try {
                long now = System.currentTimeMillis();
                Iterator iterator = trxMap.values().iterator();
                while (iterator.hasNext()) {
                    TrxMonitor.TrxInfo trxInfo = (TrxMonitor.TrxInfo) iterator.next();
                    // For example, with threshold 180000, started 1000 and now 200000: 200000 >
                    // 181000, so it logs "running for 199 sec." (integer division).
                    if (now > trxInfo.started + threshold) {
                        logger.warn("Stuck trx: " + trxInfo.app + ":" + trxInfo.name + " (" + trxInfo.userid + ") running for " + (now - trxInfo.started) / 1000 + " sec.");
                    }
                }

                long ellapsed = (System.currentTimeMillis() - now);
                // Warns when a single scan took more than 1000 ms.
                if (ellapsed > 1000) {
                    logger.warn("Scanning for stuck threads took " + ellapsed + " ms.");
                }

            } catch (ConcurrentModificationException e) {
                // Abandons this pass only; the loop continues and scans again after the next
                // sleep.
                logger.warn("Houve acessos concorrentes durante o c\u00e1lculo das stuck threads. Tento novamente mais tarde...");
            }
        }
    }

    public void stopMonitoring() {
        this.interrupted = true;
    }
}
