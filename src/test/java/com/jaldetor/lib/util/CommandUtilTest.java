package com.jaldetor.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands as the SDK runs them to read the terminal's addresses and network neighbours. */
@RunWith(RobolectricTestRunner.class)
public class CommandUtilTest {

    @Test(timeout = 20000)
    public void aCommandEndsWithAllItsOutputEvenWhenItFillsThePipe() {
        CommandUtil.CommandResult result = new CommandUtil.CommandResult();
        assertTrue(CommandUtil.execute("seq 1 100000", result));
        assertTrue(result.output.endsWith("\n99999\n100000\n"));

        // A failing command: false, with what it wrote to standard error.
        assertFalse(CommandUtil.execute("ls /no-such-directory", result));
        assertFalse(result.error.isEmpty());
    }
}
