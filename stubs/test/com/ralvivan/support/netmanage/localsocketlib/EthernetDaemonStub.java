package com.ralvivan.support.netmanage.localsocketlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.util.BusyBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Random;

/**
 * Stand-in for the board's root Ethernet daemon on the local socket
 * {@link Protocol.EthernetConstant#ETHERNET_LOCAL_SOCKET_NAMESPACE}: one Base64 Parcel line in, one
 * out, per connection. It keeps the card's state in the board nodes: enableEthernet makes
 * /sys/class/net/eth0 (with a MAC), a dial that the access server accepts adds a ppp0 row to
 * /proc/net/dev. DHCP takes the lease the network's DHCP server offers; setStatic keeps what it is
 * given; getNetInfo answers the current config. Serves on loopback; clients find it through
 * ShadowLocalSocket.
 */
public final class EthernetDaemonStub implements Runnable {
	private final ServerSocket server;
	private final InnerStNetCfgInfo dhcpOffer;
	private final InnerPPPoEAccount accessServerAccount;
	private InnerStNetCfgInfo current = new InnerStNetCfgInfo();

	/**
	 * @param dhcpOffer           lease the network's DHCP server gives, null when it has none
	 * @param accessServerAccount the account the PPPoE access server accepts
	 */
	public EthernetDaemonStub(InnerStNetCfgInfo dhcpOffer, InnerPPPoEAccount accessServerAccount) throws IOException {
		this.dhcpOffer = dhcpOffer;
		this.accessServerAccount = accessServerAccount;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		File name = new File(BusyBox.boardPath("/dev/socket/" + Protocol.EthernetConstant.ETHERNET_LOCAL_SOCKET_NAMESPACE));
		name.getParentFile().mkdirs();
		BusyBox.echo(String.valueOf(server.getLocalPort()), "/dev/socket/" + name.getName());
		Thread t = new Thread(this, "EthernetDaemonStub");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				if (line == null) {
					continue;
				}
				Parcelable reply = handle(read(line));
				PrintWriter out = new PrintWriter(s.getOutputStream());
				out.println(write(reply));
				out.flush();
			} catch (IOException e) {
				// closed by stop(), or one client gone: serve the next
			}
		}
	}

	private synchronized Parcelable handle(OperateBean req) {
		File eth0 = new File(BusyBox.boardPath("/sys/class/net/eth0"));
		switch (req.getType()) {
			case enableEthernet:
				eth0.mkdirs();
				Random r = new Random();
				BusyBox.echo(String.format(Locale.ENGLISH, "02:%02x:%02x:%02x:%02x:%02x\n", r.nextInt(256),
						r.nextInt(256), r.nextInt(256), r.nextInt(256), r.nextInt(256)), "/sys/class/net/eth0/address");
				return result(true, 0);
			case disableEthernet:
				new File(eth0, "address").delete();
				eth0.delete();
				current = new InnerStNetCfgInfo();
				BusyBox.echo(" ", "/proc/net/dev");
				return result(true, 0);
			case startDHCP:
				if (!eth0.exists() || dhcpOffer == null) {
					return result(false, -1);
				}
				current = dhcpOffer;
				return result(true, 0);
			case stopDHCP:
				current = new InnerStNetCfgInfo();
				return result(true, 0);
			case setStatic:
				if (!eth0.exists()) {
					return result(false, -1);
				}
				current = req.getInnerStNetCfgInfo();
				return result(true, 0);
			case getNetInfo:
				OperateBean info = new OperateBean();
				info.setType(req.getType());
				info.setInnerStNetCfgInfo(current);
				return info;
			case startPPPoE:
				if (!eth0.exists()) {
					return result(false, -225);
				}
				InnerPPPoEAccount a = req.getInnerPpPoEAccount();
				if (!accessServerAccount.getUserName().equals(a.getUserName())
						|| !accessServerAccount.getPassword().equals(a.getPassword())) {
					return result(false, 4);
				}
				BusyBox.echo("  ppp0: 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n", "/proc/net/dev");
				return result(true, 0);
			case stopPPPoE:
				BusyBox.echo(" ", "/proc/net/dev");
				return result(true, 0);
			default:
				return result(false, -1);
		}
	}

	private static OperateResultBean result(boolean ok, int code) {
		return new OperateResultBean(ok, code);
	}

	private static OperateBean read(String line) {
		byte[] bytes = Base64.decode(line);
		Parcel p = Parcel.obtain();
		p.unmarshall(bytes, 0, bytes.length);
		p.setDataPosition(0);
		OperateBean bean = p.readParcelable(OperateBean.class.getClassLoader());
		p.recycle();
		return bean;
	}

	private static String write(Parcelable reply) {
		Parcel p = Parcel.obtain();
		p.writeParcelable(reply, 0);
		String line = Base64.encodeToString(p.marshall());
		p.recycle();
		return line;
	}
}
