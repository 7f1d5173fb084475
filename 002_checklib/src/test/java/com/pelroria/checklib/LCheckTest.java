/*
 * Runs one LCheck check through a CheckInterface that records every callback, and expects exactly
 * one callback: dontAllow.
 */
package com.pelroria.checklib;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.pelroria.comoninterfaces.CheckInterface;

public class LCheckTest {
    @Test
    public void checkAgainstTheRefusingServerReportsDontAllowOnly() {
        // Keeps the name of each callback in call order, so the assertion also fails on an extra,
        // repeated or different call.
        final List<String> heard = new ArrayList<>();
        LCheck check = new LCheck();
        check.init(null, "device", "com.pelroria.meteoservislite", new byte[] { 1, 2, 3 }, "key");
        check.doCheck(new CheckInterface() {
            public void error(int c, String e) { heard.add("error"); }
            public void generalMessage(String m) { heard.add("message"); }
            public void allow(int c, String a) { heard.add("allow"); }
            public void dontAllow(int c, String a) { heard.add("dontAllow"); }
        });
        assertEquals(List.of("dontAllow"), heard);
    }
}
