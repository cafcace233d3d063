/*
 * Sends one report of each kind through GatherReporter and expects them at the listener given to
 * GatherStub.getInstace. Kinds are compared as sets, so the order of arrival does not matter.
 */
package com.ralvivan.support.gather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GatherStubTest {

    @Test(timeout = 30000)
    public void reportsArriveAtTheStubsListener() throws Exception {
        final LinkedBlockingQueue<GatherReporter.Report.Kind> kinds = new LinkedBlockingQueue<>();
        // The listener runs on the stub's own thread, so kinds go into a blocking queue.
        GatherStub stub = GatherStub.getInstace(new GatherStub.GatherLisener() {
            @Override
            public void onNewReport(GatherReporter.Report report) {
                kinds.add(report.kind());
            }
        });
        GatherReporter.getInstance().reportOnuInit();
        GatherReporter.getInstance().reportOnuStop();
        GatherReporter.getInstance().reportSt327SpeedTestInit();
        GatherReporter.getInstance().reportSt327SpeedTestStop();
        HashSet<GatherReporter.Report.Kind> received = new HashSet<>();
        // Exactly four polls, one per report sent. A poll that times out adds null, which makes
        // the set comparison fail.
        for (int i = 0; i < 4; i++) {
            received.add(kinds.poll(10, TimeUnit.SECONDS));
        }
        // The stub is ended before the assertion, so a failure does not leave it running.
        stub.end();
        assertEquals(new HashSet<>(Arrays.asList(GatherReporter.Report.Kind.values())), received);
    }
}
