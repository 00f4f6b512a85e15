/*
 * Runs a command list as a process and turns each output line of the form "min;max;cur" into a
 * CPUFreq with its load percentage set. If any step throws, the stack trace is logged and the
 * empty list made at the start is returned.
 */
package com.velrerel.tput.ng.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class CLIExecutor {
    public static List<CPUFreq> runCPUInfoCLI(ArrayList<String> commands, String workDir) {
        List<CPUFreq> returnData = new ArrayList<CPUFreq>(8);
        Process process = null;

        try {
            //execute the command in a new process
            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            // With stderr merged, error text arrives through the same reader. A line without two
            // semicolons then fails the split indexing and ends in the catch.
            processBuilder.redirectErrorStream(true);//Redirect Error Stream to Input Stream
            if (workDir != null) {
                //set the working directory
                processBuilder.directory(new File(workDir));
            }

            process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(inputStream));

            // The list is assigned only after every line has parsed, so one bad line discards the
            // results of all cores.
            returnData = reader.lines()
                    .map(e -> e.split(";"))
                    .map(e -> new CPUFreq(e[0], e[1], e[2]))
                    .map(e -> CPUFreq.getCurFreqPercentage(e))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            Log.debug(sStackTrace);
        } finally {
            // also closes the process's streams
            if (process != null) process.destroy();
        }
        return returnData;
    }
}
