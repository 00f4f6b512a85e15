/*
 * Holds one CPU core's minimum, maximum and current frequency, read from sysfs by a shell loop,
 * with a derived load percentage and a JSON-like text form. The static methods manage one shared
 * background reporter thread. Start sends a success acknowledgement to the NodeJS bridge, then
 * sends a SystemInfo "cpuSpeed" message listing every core, either once or every
 * reportFrequencyInMsec. Stop interrupts and clears the shared thread field, then acknowledges.
 * The lock guards only the liveness check.
 */
package com.velrerel.tput.ng.utilities;

import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;
import com.velrerel.tput.ng.websocket.server.NodeJSBridgeController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CPUFreq {

    private static volatile Lock cpuSpeedStatusSendingThreadLock = new ReentrantLock();
    private static volatile Thread cpuSpeedStatusSendingThread = null;

    /**
     * Each field is parsed with Integer.parseInt, so empty or non-numeric sysfs output throws
     * NumberFormatException, which CLIExecutor catches.
     */
    public CPUFreq(String min, String max, String cur) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.cur = Integer.parseInt(cur);
    }

    public int min = 0;
    public int max = 0;
    public int cur = 0;
    public int loadPercentage = 0;

    @Override
    public String toString() {
        // The division by 1000*1000 turns sysfs kHz values into GHz, and the default locale
        // decides the decimal separator. For example, min 300000, max 1800000 and load 50 give
        // {"load":50,"state":"online","freqRange":"0.30_GHz-1.80_GHz"}. A load of 0 always reads
        // "offline".
        return "{" +
                "\"load\":" + loadPercentage + "," +
                "\"state\":\"" + (loadPercentage == 0 ? "offline" : "online") + "\"," +
                "\"freqRange\":\"" + String.format("%.2f", (float) this.min / (1000 * 1000)) + "_GHz-" + String.format("%.2f", (float) this.max / (1000 * 1000)) + "_GHz\"" +
                '}';
    }

    /**
     * True only when a thread is stored, it is not interrupted and it is still running. The catch
     * ensures the unlock below is always reached.
     */
    private static boolean isCpuSpeedStatusSendingThreadAlive() {
        boolean isAlive = false;
        cpuSpeedStatusSendingThreadLock.lock();
        try {
            isAlive = (cpuSpeedStatusSendingThread != null && cpuSpeedStatusSendingThread.isInterrupted() == false && cpuSpeedStatusSendingThread.isAlive());
        } catch (Exception e) {
            Log.debug(e.toString());
        }
        cpuSpeedStatusSendingThreadLock.unlock();
        return isAlive;
    }

    public static void startSendingAllCPUCoresSpeedStatus(final NodeJSBridgeController nodeJSBridgeController, final InterFrameworkCommMsg msg) {
        // A second start while a reporter runs only logs and returns, so no acknowledgement is
        // sent for it.
        if (isCpuSpeedStatusSendingThreadAlive()) {
            Log.debug("startSendingAllCPUCoresSpeedStatus: Found Existing Active Thread!");
            return;
        }

        cpuSpeedStatusSendingThread = new Thread(() -> {
            {
                // First send positive Ack for successful request
                InterFrameworkCommMsg responseMsg = new InterFrameworkCommMsg();
                responseMsg.msgType = MsgType.Response;
                responseMsg.additionalInfoDict.put("RequestMsgType", String.valueOf(msg.msgType));
                responseMsg.additionalInfoDict.put(Constants.IFC_ADD_INFO_CMD, msg.additionalInfoDict.get(Constants.IFC_ADD_INFO_CMD));
                responseMsg.additionalInfoDict.put(Constants.IFC_ADD_INFO_EVENT, msg.additionalInfoDict.get(Constants.IFC_ADD_INFO_EVENT));
                responseMsg.additionalInfoDict.put("Response", "success");
                nodeJSBridgeController.sendMsgToNodeJSBridge(responseMsg);
            }

            // Send Values at regular intervals to the Server
            int reportFrequencyInMsec = 0;
            // With the key missing, the interval stays 0, so exactly one report is sent before the
            // loop breaks.
            String reportFrequencyInMsecString = msg.additionalInfoDict.get("reportFrequencyInMsec");
            if (reportFrequencyInMsecString != null) {
                reportFrequencyInMsec = Integer.parseInt(reportFrequencyInMsecString);
            }

            // Rechecked each round. The stop methods null the field (and a new start replaces it),
            // which ends the loop even if the interrupt was swallowed by the sleep below.
            while (cpuSpeedStatusSendingThread == Thread.currentThread() && isCpuSpeedStatusSendingThreadAlive()) {
                InterFrameworkCommMsg responseMsg = new InterFrameworkCommMsg();
                responseMsg.msgType = MsgType.SystemInfo;
                responseMsg.additionalInfoDict.put("InfoType", "cpuSpeed");
                List<CPUFreq> curFreqPercentageList = getAllCPUCoresSpeedStatus();
                for (CPUFreq freq : curFreqPercentageList) {
                    responseMsg.additionalInfoArray.add(String.valueOf(freq));
                }
                // An empty list, as CLIExecutor returns on failure, sends nothing that round.
                if (responseMsg.additionalInfoArray.size() > 0) {
                    nodeJSBridgeController.sendMsgToNodeJSBridge(responseMsg);
                } else {
                    Log.debug("CPUFreq.getAllCPUCoresSpeedStatus(): returned data size is ZERO!!!");
                }


                // A zero or negative interval means a single report.
                if (reportFrequencyInMsec <= 0) {
                    break;
                }

                try {
                    Thread.sleep(reportFrequencyInMsec);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // thread complete; a reporter started since then is left running
            if (cpuSpeedStatusSendingThread == Thread.currentThread()) stopSendingAllCPUCoresSpeedStatusThread();
        }, "cpuSpeedStatusSendingThread");

        cpuSpeedStatusSendingThread.start();
    }

    /**
     * The reporter calls this at its end, clearing the field so a later start creates a fresh
     * thread.
     */
    private static void stopSendingAllCPUCoresSpeedStatusThread() {
        if (cpuSpeedStatusSendingThread != null) {
            cpuSpeedStatusSendingThread.interrupt();
        }
        cpuSpeedStatusSendingThread = null;
    }

    /**
     * The interrupt wakes a sleeping reporter, and clearing the field makes its loop condition
     * false. The acknowledgement is sent even when no reporter was running.
     */
    public static void stopSendingAllCPUCoresSpeedStatus(final NodeJSBridgeController nodeJSBridgeController, final InterFrameworkCommMsg msg) {
        if (cpuSpeedStatusSendingThread != null) {
            //This may require cleanUp in thread receiving the clean message
            cpuSpeedStatusSendingThread.interrupt();
        }
        cpuSpeedStatusSendingThread = null;

        // Send Positive Ack for thread that should be in turn terminated
        InterFrameworkCommMsg responseMsg = new InterFrameworkCommMsg();
        responseMsg.msgType = MsgType.Response;
        responseMsg.additionalInfoDict.put("RequestMsgType", String.valueOf(msg.msgType));
        responseMsg.additionalInfoDict.put(Constants.IFC_ADD_INFO_CMD, msg.additionalInfoDict.get(Constants.IFC_ADD_INFO_CMD));
        responseMsg.additionalInfoDict.put(Constants.IFC_ADD_INFO_EVENT, msg.additionalInfoDict.get(Constants.IFC_ADD_INFO_EVENT));
        responseMsg.additionalInfoDict.put("Response", "success");
        nodeJSBridgeController.sendMsgToNodeJSBridge(responseMsg);
    }


    /**
     * Load is (cur-1)*100/(max-1) in integer arithmetic. It is computed only when min <= cur <=
     * max, max > min, min >= 0 and cur > 0; otherwise it stays 0. It is measured against max, not
     * the min..max range. For example, max 1800000 with cur 900000 gives 89999900/1799999 = 49,
     * and a core at a minimum of 300000 still gives 16.
     */
    public static CPUFreq getCurFreqPercentage(CPUFreq sample) {
        sample.loadPercentage = 0;
        if (sample.cur >= sample.min && sample.cur <= sample.max) {
            int diff = sample.max - sample.min;
            if ((diff > 0) && (sample.max > 0) && (sample.min >= 0) && (sample.cur > 0)) {
                sample.loadPercentage = (sample.cur - 1) * 100 / (sample.max - 1);
            }
        }
        return sample;
    }

    /**
     * The loop visits each /sys/devices/system/cpu/cpu* entry whose name ends in a digit, which
     * skips entries such as cpufreq and cpuidle. It prints one "min;max;cur" line per core and
     * runs with no working directory set.
     */
    public static List<CPUFreq> getAllCPUCoresSpeedStatus() {
        ArrayList<String> commands = new ArrayList<String>(8);
        commands.add("sh");
        commands.add("-c");
        String shellCommand =
                "for cpu in /sys/devices/system/cpu/cpu*; " +
                "do if [[ $cpu = *?[0-9] ]]; " +
                "then " +
                " min_freq=$(cat \"$cpu/cpufreq/cpuinfo_min_freq\"); " +
                "max_freq=$(cat \"$cpu/cpufreq/cpuinfo_max_freq\"); " +
                "cur_freq=$(cat \"$cpu/cpufreq/scaling_cur_freq\"); " +
                "echo \"$min_freq;$max_freq;$cur_freq\"; " +
                "fi; " +
                "done;";
        commands.add(shellCommand);
        return CLIExecutor.runCPUInfoCLI(commands, null);
    }
}
