/*
 * Checks utility and message classes under Robolectric: CPU frequency load and its JSON form,
 * parsing of the CPU info command's output, message type encoding, the boot receiver and the crash
 * handler. Each test builds its own input. The only shared state is the application, plus the main
 * looper that delivers the boot broadcast.
 */
package com.velrerel.tput.ng.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velrerel.tput.ng.MainActivity;
import com.velrerel.tput.ng.websocket.message.InterFrameworkCommMsg;
import com.velrerel.tput.ng.websocket.message.MsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes the three numbers as strings, the way command output supplies them. The tests then
     * read loadPercentage from the CPUFreq that getCurFreqPercentage returns.
     */
    private static CPUFreq load(int min, int max, int cur) {
        return CPUFreq.getCurFreqPercentage(new CPUFreq(String.valueOf(min), String.valueOf(max), String.valueOf(cur)));
    }

    @Test
    public void cpuLoadIsCountedOnlyInsideTheRange() {
        // Exact values pin the calculation. 1200000 in this range gives 49, the maximum gives 100.
        // A value above max, a value below min, or a zero-width range all give 0.
        assertEquals(49, load(300000, 2400000, 1200000).loadPercentage);
        assertEquals(100, load(300000, 2400000, 2400000).loadPercentage);
        assertEquals(0, load(300000, 2400000, 2500000).loadPercentage);
        assertEquals(0, load(300000, 2400000, 200000).loadPercentage);
        assertEquals(0, load(1200000, 1200000, 1200000).loadPercentage);
    }

    @Test
    public void cpuFreqJsonTellsLoadStateAndRangeInGhz() {
        // 300000 appears as 0.30_GHz, so the inputs are taken as kHz. A current frequency of 0
        // marks the core offline with load 0.
        assertEquals("{\"load\":49,\"state\":\"online\",\"freqRange\":\"0.30_GHz-2.40_GHz\"}",
                load(300000, 2400000, 1200000).toString());
        assertEquals("{\"load\":0,\"state\":\"offline\",\"freqRange\":\"0.30_GHz-2.40_GHz\"}",
                load(300000, 2400000, 0).toString());
    }

    @Test
    public void cliOutputLinesBecomeCoresAndABadLineGivesNone() {
        // A real sh and printf produce the output, one core per line in the form min;max;cur.
        List<CPUFreq> cores = CLIExecutor.runCPUInfoCLI(new ArrayList<>(Arrays.asList("sh", "-c",
                "printf '300000;2400000;1200000\\n300000;2400000;2400000\\n'")), null);
        assertEquals(2, cores.size());
        assertEquals(49, cores.get(0).loadPercentage);
        assertEquals(100, cores.get(1).loadPercentage);

        // One line that does not parse empties the whole result, not just that line's entry.
        assertEquals(0, CLIExecutor.runCPUInfoCLI(new ArrayList<>(Arrays.asList("sh", "-c",
                "printf '300000;2400000;1200000\\nno frequency here\\n'")), null).size());
    }

    @Test
    public void msgTypeTravelsAsItsOrdinal() {
        InterFrameworkCommMsg msg = new InterFrameworkCommMsg();
        msg.msgType = MsgType.Cmd;
        msg.additionalInfoDict.put("cmd", "CPUSpeedInfo");
        // Cmd is written as 2, its ordinal, and the empty array still appears as [].
        assertEquals("{\"msgType\":2,\"additionalInfoDict\":{\"cmd\":\"CPUSpeedInfo\"},\"additionalInfoArray\":[]}", msg.toString());

        // Parsing maps 9 back to Status, so reordering the MsgType constants breaks both
        // directions.
        InterFrameworkCommMsg parsed = InterFrameworkCommMsg.getGson().fromJson(
                "{\"msgType\":9,\"additionalInfoDict\":{\"eventType\":\"connected\"},\"additionalInfoArray\":[\"a\"]}",
                InterFrameworkCommMsg.class);
        assertEquals(MsgType.Status, parsed.msgType);
        assertEquals("connected", parsed.additionalInfoDict.get("eventType"));
        assertEquals(List.of("a"), parsed.additionalInfoArray);
    }

    @Test
    public void bootCompletedOpensMainActivityInANewTask() {
        // The broadcast is only delivered once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Called directly, so no looper is needed. The locked-boot action must start no activity.
        new BootStart().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void crashHandlerWritesTheStackTrace() throws Exception {
        File dir = app.getExternalFilesDir(null);
        // Called on the test thread with the app's external files directory. The trace lands in
        // UnhandledException.txt there.
        new CrashHandler(dir.getAbsolutePath()).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String written = new String(Files.readAllBytes(new File(dir, "UnhandledException.txt").toPath()));
        // The file begins with the exception's own text and goes on to the stack frames, which
        // here include this test class.
        assertTrue(written.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(written.contains("at com.velrerel.tput.ng.utilities.UtilitiesTest"));
    }
}
