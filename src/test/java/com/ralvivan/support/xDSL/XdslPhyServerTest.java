package com.ralvivan.support.xDSL;

import static com.ralvivan.support.xDSL.ConstsXdsl.EnumDataKinds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.support.xDSL.ConstsXdsl.EnumReportKinds;
import com.ralvivan.support.xDSL.broadcom.BroadcomPhyServer;
import com.ralvivan.support.xDSL.conexant.LogicFactory;
import com.ralvivan.support.xDSL.conexant.LogicModemCondition;
import com.ralvivan.support.xDSL.conexant.PhyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class XdslPhyServerTest {
	/**
	 * A copy-on-write list, so reported() can walk it while the handler is still adding messages.
	 */
	private final List<Message> reports = new CopyOnWriteArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the dispatched message is recycled once handleMessage
			// returns, which would reset its arg1 and arg2.
			reports.add(Message.obtain(msg));
		}
	};

	@Test(timeout = 90000)
	public void conexantPhyServerPollsTheModemAndChangesModeAndPvc() throws Exception {
		try (ConexantModemStandIn modem = new ConexantModemStandIn()) {
			// Must run before the server starts, since the server connects to ModemSocket's host
			// and port.
			pointAt(modem.port());
			PhyServer server = PhyServer.getInstance(handler);
			server.setServerModeValue(PhyServer.Const_ServerMode_ModemPhyErrorChannelbit);
			server.startAsThread();
			try {
				// reported gives a boolean, and prefixing it with "" turns it into the text "true"
				// or "false" that await compares.
				await("InitSuccess", "true", () -> "" + reported(Report, EnumReportKinds.InitSuccess));
				assertTrue(reported(Report, EnumReportKinds.InitJustStart));
				await("channel bits", "true", () -> "" + reported(ChannelBits));
				// Picks the item whose phy_name is "Rate (kbps)" and reads its phy_down value.
				await("rate", "20480", () -> field(server.getData(Params), "phy_name", "Rate (kbps)", "phy_down"));
				await("crc", "0", () -> field(server.getData(ErrorStatistics), "err_name", "CRC Errors", "err_up"));
				await("vpi", "8", () -> field(server.getData(Pvc), "name", "aal5-0", "VPI"));
				await("activations", "1", () -> field(server.getData(Condtion), "Line Status", "Showtime", "ActivedTimes"));

				// doOperation only says the request was taken, so the effect is then awaited in
				// the polled data.
				assertTrue(server.doOperation(operation("ChangeModemMode", "KeyAimMode", "Multimode")));
				assertTrue(server.doOperation(operation("ChangeModemPvc", "Name", "aal5-0", "Vpi", "0", "Vci", "33")));
				await("new vpi", "0", () -> field(server.getData(Pvc), "name", "aal5-0", "VPI"));
				await("mode", "multi", () -> field(server.getData(Condtion), "Line Status", "Showtime", "Dsl Mode"));
			} finally {
				// Stops the server in the finally block, so its thread ends even when an await or
				// assert fails.
				server.destroy();
			}
		}
	}

	@Test(timeout = 120000)
	public void broadcomPhyServerPollsTheModemAndChangesModePvcAndRestores() throws Exception {
		try (BroadcomModemStandIn modem = new BroadcomModemStandIn()) {
			pointAt(modem.port());
			PhyServerInterfaces server = BroadcomPhyServer.getInstance(null, null);
			// The handler is set before startPhyServer, so the init reports reach the reports
			// list.
			server.setHandlerLisener(handler);
			server.startPhyServer();
			await("InitSuccess", "true", () -> "" + reported(Report, EnumReportKinds.InitSuccess));
			await("rate", "1020", () -> field(server.getdata(Params), "phy_name", "Rate (Kbps)", "phy_up"));
			await("fec", "0", () -> field(server.getdata(ErrorStatistics), "err_name", "FEC", "err_down"));
			await("bits", "10", () -> field(server.getdata(ChannelBits), "tone", "100", "bits"));
			await("vci", "35", () -> field(server.getdata(Pvc), "name", "PVC-1", "VCI"));
			await("activations", "1", () -> field(server.getdata(Condtion), "Status", "Showtime", "ActivedTimes"));

			assertTrue(server.changeValue(operation("ChangeModemMode", "KeyAimMode", "Adsl2plus")));
			assertTrue(server.changeValue(operation("ChangeModemPvc", "Name", "PVC-1", "Vpi", "0", "Vci", "33")));
			await("new vpi/vci", "0/33", () -> field(server.getdata(Pvc), "name", "PVC-1", "VPI") + "/"
					+ field(server.getdata(Pvc), "name", "PVC-1", "VCI"));
			await("modulations", "pm", () -> field(server.getdata(Condtion), "Status", "Showtime", "Modulations"));

			// restoredefault then waits a minute for the modem to reboot: stop waiting once it took effect
			Thread restore = new Thread(() -> server.changeValue(operation("Restorede")));
			restore.start();
			await("restored", "true", () -> "" + (modem.answer("wan show").contains("0.8.35")
					&& modem.answer("adsl info --stats").contains("Modulations: a")));
			// The interrupt ends the restore thread's wait; join is bounded to 5 s so the test
			// cannot hang on it.
			restore.interrupt();
			restore.join(5000);

			server.closeServer();
			await("sessions", "0", () -> "" + modem.sessions());
		}
	}

	@Test(timeout = 30000)
	public void unreachableModemReportsInitError() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket leaves nothing listening
		// there, so the server's connect is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		pointAt(port);
		PhyServerInterfaces server = BroadcomPhyServer.getInstance(null, null);
		server.setHandlerLisener(handler);
		server.startPhyServer();
		await("InitError", "true", () -> "" + reported(Report, EnumReportKinds.InitError));
		server.closeServer();
		assertFalse(reported(Report, EnumReportKinds.InitSuccess));
	}

	@Test
	public void ratesAreZeroedAndShowtimeFalseOutOfShowtime() throws Exception {
		try (ConexantModemStandIn modem = new ConexantModemStandIn()) {
			List<Map<String, Object>> condition = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> phy = new ArrayList<Map<String, Object>>();
			// LogicFactory keeps static instances across tests, so they are reset first.
			LogicFactory.reset();
			LogicFactory.createLogic("get dsl params", phy).parseData(lines(modem.answer("get dsl params")));
			assertEquals(6, phy.size());
			modem.showtime = false;
			LogicFactory.createLogic("get dsl config", condition).parseData(lines(modem.answer("get dsl config")));
			assertFalse(((LogicModemCondition) LogicFactory.getSubInstance(LogicFactory.idInstance.idDslConfig)).isModeShowingtime());
			// With showtime off, parsing no data leaves the rate at "0".
			LogicFactory.createLogic("get dsl params", phy).parseData(null);
			assertEquals("0", field(phy, "phy_name", "Rate (kbps)", "phy_down"));
		}
	}

	private static List<String> lines(String reply) {
		// Splits on runs of CR and LF, so "a\r\nb" gives [a, b] with no empty entry between them.
		return Arrays.asList(reply.split("[\r\n]+"));
	}

	private static void pointAt(int port) {
		ModemSocket.modemHost = "127.0.0.1";
		ModemSocket.modemPort = port;
	}

	private static Bundle operation(String name, String... keysAndValues) {
		Bundle b = new Bundle();
		b.putString("EnumXdslOperations", name);
		// Reads the varargs as key and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return b;
	}

	private boolean reported(ConstsXdsl.EnumDataKinds kind, EnumReportKinds... report) {
		for (Message m : reports) {
			// arg1 must hold the data kind's id, and arg2 is checked only when a report kind is
			// given; only the first report kind is used.
			if (m.arg1 == kind.getIdentify() && (report.length == 0 || m.arg2 == report[0].getIdentify())) {
				return true;
			}
		}
		return false;
	}

	/** value of key in the item whose match key holds match; null when there is none */
	@SuppressWarnings("rawtypes")
	private static String field(List<?> list, String matchKey, String match, String key) {
		if (list == null) {
			return null;
		}
		synchronized (list) { // the servers refill their lists under the list's lock
			for (Object item : list) {
				Object m = item instanceof Bundle ? ((Bundle) item).getString(matchKey) : ((Map) item).get(matchKey);
				if (match.equals(m)) {
					// String.valueOf turns a missing value into the text "null", not null.
					return String.valueOf(item instanceof Bundle ? ((Bundle) item).getString(key) : ((Map) item).get(key));
				}
			}
		}
		return null;
	}

	private static void await(String what, String expected, Supplier<String> actual) throws InterruptedException {
		// A 45 s deadline; in the 30 s test, JUnit's timeout fires first.
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			// Runs 500 ms of the main looper's queued work, so the servers' posted messages reach
			// the handler before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			String now = actual.get();
			if (expected.equals(now)) {
				return;
			}
			// The deadline is checked only after the comparison, so a match found on the last pass
			// still passes.
			assertTrue(what + ": expected " + expected + " but was " + now, System.currentTimeMillis() < end);
			// Sleeps 50 ms of real time, giving the server threads time to move on.
			Thread.sleep(50);
		}
	}
}
